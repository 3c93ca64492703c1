package org.syrabex.glitter.gui.compile;

/** The Exporters tab of the compile pane. */
public interface ExportPanelI {

  /** For a project with no exporters. */
  public static final ExportPanelI NULL_EXPORT_PANEL = () -> {
  };

  /** Detaches the exporters from the build that is closing. */
  public void disengageFX();
}

/*
 * Callbacks through which a project handler, export panel or runner pane reports back to the
 * compile pane. They cover console text, compile outcome, export-button state and pause changes,
 * plus access to the error panel, debug panel and file chooser.
 */
package org.syrabex.glitter.gui.compile;

import onion.base.OFileChooser;

import org.syrabex.glitter.internalrunner.DebugPanel;
import org.syrabex.glitter.internalrunner.error.RuntimeErrorPanel;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.ErrorTracker;

public interface CompilePaneParentI {
    public void appendMessage(String string);

    public void setExportButtonsDisabledFX(boolean disabled);

    public ErrorTracker getAsErrorTracker() ;

    /**
     * When autoGenerateFX is true, the pane starts generating instead of showing the compiled
     * card.
     */
    public void compileFinishedFX(boolean autoGenerateFX);

    public void compileFailedFX(String error); 

    public SimpleLogger getLogger() ;
    
    public OFileChooser requestFileChooser(String title) ;

    public RuntimeErrorPanel getErrorPanel() ;

    public DebugPanel getDebugPanel() ;

    public void pauseStateChangedFX(boolean paused);

    public void makeRunnerPanelActiveFX();
}

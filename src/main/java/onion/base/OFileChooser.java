package onion.base;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/** A file chooser that opens over its owner window. */
public class OFileChooser {

  private final FileChooser base_ = new FileChooser();
  private final Window owner_;

  public OFileChooser(Window owner, String title) {
    this.owner_ = owner;
    base_.setTitle(title);
  }

  /** Patterns are globs such as "*.png"; the first filter added is the one selected at first. */
  public OFileChooser addExtensionFilter(String description, String... patterns) {
    base_.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, patterns));
    return this;
  }

  /** Blocks until the user picks an existing file; null when cancelled. */
  public File requestOpenFileFX() {
    return base_.showOpenDialog(owner_);
  }

  /** Blocks until the user picks a file to write; null when cancelled. */
  public File requestSaveFileFX() {
    return base_.showSaveDialog(owner_);
  }
}

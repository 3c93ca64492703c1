package org.syrabex.glitter;

import java.io.File;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.stage.Stage;

import onion.fx.FXMenuButton;
import onion.fx.FXSimpleFormPanel;
import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

/** The program's start: opens the main window on the project folder given as the argument. */
public class MainWindow extends Application {

  private FXStage stage_;
  private File projectFolder_;

  public static void main(String[] args) {
    launch(MainWindow.class, args);
  }

  @Override
  public void start(Stage primaryStage) {
    List<String> args = getParameters().getRaw();
    projectFolder_ = new File(args.isEmpty() ? "." : args.get(0)).getAbsoluteFile();
    stage_ = new FXStage(primaryStage, new FXSpecs());
    FXSimpleFormPanel form = stage_.getContentElementFX().setAsSimpleFormPanel(new Insets(8), HPos.RIGHT);
    FXMenuButton commands = form.newElement("Project " + projectFolder_.getName()).setAsMenuButton("Commands");
    commands.setToolTip("What to do with the project");
    commands.addItem("Quit", Platform::exit);
    stage_.setTitleFX(projectFolder_.getName()).showFX();
  }
}

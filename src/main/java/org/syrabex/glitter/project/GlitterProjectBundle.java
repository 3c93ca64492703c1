package org.syrabex.glitter.project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.GsonBuilder;

import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.exceptions.FailedException;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.Message;

import shell.simple.reader.JSONReader;

/** An app project on disk: a folder holding project.json and the files it names. */
public class GlitterProjectBundle {

  public static final String PROJECT_FILE_NAME = "project.json";

  private final File folder_;
  private final AppProjectData data_;

  private GlitterProjectBundle(File folder, AppProjectData data) {
    this.folder_ = folder;
    this.data_ = data;
  }

  /** Loads the project in the folder; a missing or broken project file fails with the reason. */
  public static GlitterProjectBundle load(File folder) throws FailedException {
    File projectFile = new File(folder, PROJECT_FILE_NAME);
    String text;
    try {
      text = Files.readString(projectFile.toPath());
    } catch (IOException e) {
      throw new FailedException("Cannot read " + projectFile + ": " + e.getMessage(), e);
    }
    BasicErrorTracker errors = new BasicErrorTracker();
    AppProjectData data = new AppProjectData();
    new JSONReader(new GeneralCommonErrorOutput(PROJECT_FILE_NAME, errors)).buildObject(data, text);
    if (errors.isHadError()) {
      StringBuilder reason = new StringBuilder("The project file is broken:");
      for (Message m : errors.getMessages()) {
        reason.append("\n").append(m.getVerboseDescription());
      }
      throw new FailedException(reason.toString());
    }
    return new GlitterProjectBundle(folder, data);
  }

  /** A project not on disk yet; save writes its project file. */
  public static GlitterProjectBundle create(File folder, AppProjectData data) {
    return new GlitterProjectBundle(folder, data);
  }

  /** Writes the project file; the files it names are written by whoever adds them. */
  public void save() throws IOException {
    Files.createDirectories(folder_.toPath());
    Files.writeString(new File(folder_, PROJECT_FILE_NAME).toPath(),
        new GsonBuilder().setPrettyPrinting().create().toJson(data_.toJSON()));
  }

  public File getFolder() {
    return folder_;
  }

  public AppProjectData getData() {
    return data_;
  }

  public String getName() {
    return data_.getProjectNameValue().isEmpty() ? folder_.getName() : data_.getProjectNameValue();
  }

  /** The text of a file of the project, such as a sprite's script. */
  public String readText(String fileName) throws IOException {
    return Files.readString(new File(folder_, fileName).toPath());
  }
}

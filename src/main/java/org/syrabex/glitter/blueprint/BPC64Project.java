package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.blueprint.c64.BPC64Stage;
import org.syrabex.glitter.general.blueprint.BPMessage;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * The blueprint of a C64 build: the stage, what starts each of its event blocks, the messages and
 * the places of its tracking marks.
 */
public class BPC64Project {
  private final BPC64Stage stage_;
  private final BPStructureSet.EventBlock[] eventTriggers_;
  private final BPMessage[] messages_;
  private final CompileObjectMark[] debugMarks_;
  private final String scriptFileName_;
  /** What the stage's root level statements left in each file variable: where it starts. */
  private final GRuntimeValue[] fileVariableValues_;

  public BPC64Project(BPC64Stage stage, BPStructureSet.EventBlock[] eventTriggers, BPMessage[] messages,
      CompileObjectMark[] debugMarks, String scriptFileName, GRuntimeValue[] fileVariableValues) {
    stage_ = stage;
    fileVariableValues_ = fileVariableValues;
    eventTriggers_ = eventTriggers;
    messages_ = messages;
    debugMarks_ = debugMarks;
    scriptFileName_ = scriptFileName;
  }

  public BPC64Stage getStage() {
    return stage_;
  }

  /** In event block order, as the stage's event blocks. */
  public BPStructureSet.EventBlock[] getEventTriggers() {
    return eventTriggers_.clone();
  }

  public GRuntimeValue getFileVariableValue(int index) {
    return fileVariableValues_[index];
  }

  public int getNumberOfMessages() {
    return messages_.length;
  }

  public String getMessageName(int messageIndex) {
    return messages_[messageIndex].getGeneralName();
  }

  public CompileObjectMark[] getAllDebugMarks() {
    return debugMarks_.clone();
  }

  /** The stage's script, where what has no place of its own in it is reported. */
  public String getScriptFileName() {
    return scriptFileName_;
  }
}

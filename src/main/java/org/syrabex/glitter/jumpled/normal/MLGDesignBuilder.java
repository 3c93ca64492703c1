package org.syrabex.glitter.jumpled.normal;

import java.util.function.Consumer;

import org.syrabex.jumpled.appbuild.JCodeI;
import org.syrabex.jumpled.appbuild.JDataTargetI;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.Message;

/**
 * The design of a program for the program builder: its routines (the start routine, one for each
 * flag script, message script and custom block, one that starts a message's scripts), the
 * variables they use, and what the target cannot run. A routine's code is held as pieces, read
 * from the blueprint in the order the code runs, that describe themselves to the builder's code
 * when the design is handed over.
 */
public final class MLGDesignBuilder {

  /** A routine of the design; its body is given once its code has been read. */
  public static final class Routine {
    private final String name_;
    private final SimpleVector<Consumer<Describing>> pieces_ = new SimpleVector<Consumer<Describing>>();

    private Routine(String name) {
      name_ = name;
    }
  }

  /** What a piece describes itself with: its routine's code, the other routines and variables. */
  public static final class Describing {
    private final JCodeI code_;
    private final JCodeI[] routineCodes_;
    private final int[] variableNumbers_;
    private final MLGDesignBuilder design_;

    private Describing(JCodeI code, JCodeI[] routineCodes, int[] variableNumbers, MLGDesignBuilder design) {
      code_ = code;
      routineCodes_ = routineCodes;
      variableNumbers_ = variableNumbers;
      design_ = design;
    }

    public JCodeI getCode() {
      return code_;
    }

    public JCodeI getRoutineCode(Routine routine) {
      return routineCodes_[design_.routines_.indexOf(routine)];
    }

    /** The builder's number of a variable the design numbered. */
    public int getVariable(int designNumber) {
      return variableNumbers_[designNumber];
    }
  }

  /** A variable of the design: a slot of a file, a block of local variables or a parameter set. */
  private static final class Variable {
    private final Object owner_;
    private final int index_;
    private final String name_;
    private int initialValue_ = 0;

    private Variable(Object owner, int index, String name) {
      owner_ = owner;
      index_ = index;
      name_ = name;
    }
  }

  private final SimpleVector<Variable> variables_ = new SimpleVector<Variable>();
  private final SimpleVector<Routine> routines_ = new SimpleVector<Routine>();
  private final SimpleVector<Message> problems_ = new SimpleVector<Message>();
  /** Index 0 is the start routine, which starts the flag scripts. */
  private final Routine start_ = addRoutine("start");
  private final SimpleVector<SimpleVector<Routine>> messageHandlers_ = new SimpleVector<SimpleVector<Routine>>();
  private final SimpleVector<Routine> messageStarters_ = new SimpleVector<Routine>();

  public Routine addRoutine(String name) {
    final Routine routine = new Routine(name);
    routines_.addElement(routine);
    return routine;
  }

  public void addPiece(Routine routine, Consumer<Describing> piece) {
    routine.pieces_.addElement(piece);
  }

  /** The routine runs as a thread of its own when the program starts. */
  public void addFlagRoutine(Routine routine) {
    addPiece(start_, d -> d.getCode().startThread(d.getRoutineCode(routine)));
  }

  /**
   * A broadcast starts every script of the message beside the broadcasting one; a broadcast
   * that waits runs them one after the other before going on. The message's scripts may be
   * added after the broadcast is read, so they are looked up when the design is handed over.
   */
  public Consumer<Describing> createBroadcast(int messageIndex, String messageName, boolean isWait) {
    final Routine starter = getMessageStarter(messageIndex, messageName);
    final SimpleVector<Routine> handlers = messageHandlers_.elementAt(messageIndex);
    if (!isWait) {
      return d -> d.getCode().call(d.getRoutineCode(starter));
    }
    return d -> {
      for (Routine handler : handlers) {
        d.getCode().call(d.getRoutineCode(handler));
      }
    };
  }

  /** The routine that starts every script of the message, made on first use. */
  private Routine getMessageStarter(int messageIndex, String messageName) {
    while (messageStarters_.size() <= messageIndex) {
      messageHandlers_.addElement(new SimpleVector<Routine>());
      messageStarters_.addElement(null);
    }
    if (messageStarters_.elementAt(messageIndex) == null) {
      final SimpleVector<Routine> handlers = messageHandlers_.elementAt(messageIndex);
      final Routine starter = addRoutine("broadcast " + messageName);
      addPiece(starter, d -> {
        for (Routine handler : handlers) {
          d.getCode().startThread(d.getRoutineCode(handler));
        }
      });
      messageStarters_.set(messageIndex, starter);
    }
    return messageStarters_.elementAt(messageIndex);
  }

  public void addMessageRoutine(int messageIndex, String messageName, Routine routine) {
    getMessageStarter(messageIndex, messageName);
    messageHandlers_.elementAt(messageIndex).addElement(routine);
  }

  /**
   * The design's number of the variable; the owner (a variable space or set) is told apart by
   * identity, as the blueprint hands out one object for each.
   */
  public int getVariable(Object owner, int index, String name) {
    for (int i = 0; i < variables_.size(); i++) {
      final Variable variable = variables_.elementAt(i);
      if (variable.owner_ == owner && variable.index_ == index) {
        return i;
      }
    }
    variables_.addElement(new Variable(owner, index, name));
    return variables_.size() - 1;
  }

  public void setInitialValue(int designNumber, int value) {
    variables_.elementAt(designNumber).initialValue_ = value;
  }

  /** A variable of its own, such as the counter of one repeat loop. */
  public int addVariable(String name) {
    return getVariable(new Object(), 0, name);
  }

  /** Something of the blueprint the target cannot run, at the place it was written. */
  public void addProblem(String text, CompileObjectMark parseMark) {
    problems_.addElement(ErrorTextFormer.DEFAULT_INSTANCE.formError(text, parseMark));
  }

  public Message[] getProblems() {
    return problems_.copyInto(new Message[problems_.size()]);
  }

  /**
   * Hands the design over: the problems as failures, then the variables and the routines, each
   * returning at its end.
   */
  public void describeInto(JDataTargetI target) {
    for (Message problem : problems_) {
      target.addFailure(problem.getVerboseDescription());
    }
    final int[] variableNumbers = new int[variables_.size()];
    for (int i = 0; i < variableNumbers.length; i++) {
      final Variable variable = variables_.elementAt(i);
      variableNumbers[i] = target.addVariable(variable.name_, variable.initialValue_);
    }
    final JCodeI[] codes = new JCodeI[routines_.size()];
    for (int i = 0; i < codes.length; i++) {
      codes[i] = target.addRoutine(routines_.elementAt(i).name_);
    }
    for (int i = 0; i < codes.length; i++) {
      final Describing describing = new Describing(codes[i], codes, variableNumbers, this);
      for (Consumer<Describing> piece : routines_.elementAt(i).pieces_) {
        piece.accept(describing);
      }
      codes[i].returnFromRoutine();
    }
  }
}

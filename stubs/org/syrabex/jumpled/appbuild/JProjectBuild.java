// Stand-in for the 6502 program builder's JProjectBuild. No 6502 code is generated and no 6502 is
// emulated anywhere in this build: the design is laid out as a small stack code instead, each
// operation one byte followed by its operands (numbers and addresses two bytes, low byte first):
// 01 push n, 02 load var, 03 store var, 04 peek, 05 poke, 06 operate op, 07 jump a,
// 08 jump if zero a, 09 call a, 0A return, 0B yield, 0C debug operation k, 0D stop,
// 0E start thread a. The variables follow the code, two bytes each, holding their first values.
package org.syrabex.jumpled.appbuild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.syrabex.jumpled.memory.ByteBlock;
import org.syrabex.jumpled.memory.ByteDataStore;
import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;

public final class JProjectBuild {

  public static final class ExecuteResult {
    private final ByteDataStore dataStore_;
    private final JTargetRuntimeOperationI[] operations_;

    ExecuteResult(ByteDataStore dataStore, JTargetRuntimeOperationI[] operations) {
      this.dataStore_ = dataStore;
      this.operations_ = operations;
    }

    public ByteDataStore getDataStore() {
      return dataStore_;
    }

    public JTargetRuntimeOperationI[] getJTargetOperations() {
      return operations_;
    }
  }

  private int buildCount_;

  /**
   * Asks the builder for its design and lays it out. With isListing, each routine's address and
   * size is traced.
   */
  public synchronized ExecuteResult execute(boolean isListing, AlgorithmCallback callback, JDataBuilderI builder)
      throws JExecutionFailedException, AlgorithmHaltedException {
    callback.queryPleaseStop();
    Design design = new Design();
    builder.createData(design);
    if (!design.failures_.isEmpty()) {
      throw new JExecutionFailedException(design.failures_);
    }
    // First the addresses, so that jumps and calls forward can be written in the second pass.
    int address = design.loadAddress_;
    for (Code code : design.routines_) {
      callback.queryPleaseStop();
      int start = address;
      for (Op op : code.ops_) {
        op.address_ = address;
        if (op.placed_ != null) {
          op.placed_.address_ = address;
        }
        address += op.size();
      }
      if (isListing) {
        Debug.println("Routine", code.name_, "at", start, "size", address - start);
      }
    }
    design.variablesAddress_ = address;
    int end = address + 2 * design.variables_.size();
    if (end > 0x10000) {
      throw new JExecutionFailedException(List.of("The program does not fit below 65536: it ends at " + end));
    }
    byte[] bytes = new byte[end - design.loadAddress_];
    for (int i = 0; i < design.initialValues_.size(); i++) {
      int at = design.variablesAddress_ - design.loadAddress_ + 2 * i;
      bytes[at] = (byte) (int) design.initialValues_.get(i);
      bytes[at + 1] = (byte) (design.initialValues_.get(i) >> 8);
    }
    List<JTargetRuntimeOperationI> operations = new ArrayList<>();
    for (Code code : design.routines_) {
      for (Op op : code.ops_) {
        op.write(bytes, op.address_ - design.loadAddress_);
        if (op.operation_ != null) {
          operations.add(op.operation_.at(op.address_));
        }
      }
    }
    buildCount_++;
    return new ExecuteResult(new ByteDataStore(new ByteBlock(bytes), design.loadAddress_),
        operations.toArray(new JTargetRuntimeOperationI[0]));
  }

  @Override
  public synchronized String toString() {
    return "program builder stand-in (stack code, no 6502), " + buildCount_ + " build(s)";
  }

  private static final class Design implements JDataTargetI {
    private int loadAddress_ = 0;
    private int variablesAddress_;
    private final List<String> variables_ = new ArrayList<>();
    private final List<Integer> initialValues_ = new ArrayList<>();
    private final List<Code> routines_ = new ArrayList<>();
    private final List<String> failures_ = new ArrayList<>();

    @Override
    public void setLoadAddress(int address) {
      loadAddress_ = address;
    }

    @Override
    public int addVariable(String name, int initialValue) {
      variables_.add(name);
      initialValues_.add(initialValue);
      return variables_.size() - 1;
    }

    @Override
    public JCodeI addRoutine(String name) {
      Code code = new Code(name, this);
      routines_.add(code);
      return code;
    }

    @Override
    public void addFailure(String text) {
      failures_.add(text);
    }
  }

  /** A debug operation before its address is known. */
  private static final class PendingOperation {
    private final JTargetRuntimeOperationI.Kind kind_;
    private final String text_;

    PendingOperation(JTargetRuntimeOperationI.Kind kind, String text) {
      this.kind_ = kind;
      this.text_ = text;
    }

    JTargetRuntimeOperationI at(int address) {
      return new JTargetRuntimeOperationI() {
        public Kind getKind() { return kind_; }
        public int getAddress() { return address; }
        public String getText() { return text_; }
        @Override public String toString() { return kind_ + (text_.isEmpty() ? "" : " \"" + text_ + "\"") + " at " + address; }
      };
    }
  }

  /** One operation: its code byte and an operand of none, one or two bytes. */
  private static final class Op {
    private final int code_;
    private final int operandSize_;
    private final IntSupplier operand_;
    private JCodeI.Label placed_;
    private PendingOperation operation_;
    private int address_;

    Op(int code, int operandSize, IntSupplier operand) {
      this.code_ = code;
      this.operandSize_ = operandSize;
      this.operand_ = operand;
    }

    int size() {
      return placed_ != null ? 0 : 1 + operandSize_;
    }

    void write(byte[] bytes, int at) {
      if (placed_ != null) {
        return;
      }
      bytes[at] = (byte) code_;
      int operand = operand_.getAsInt();
      for (int i = 0; i < operandSize_; i++) {
        bytes[at + 1 + i] = (byte) (operand >> (8 * i));
      }
    }
  }

  private static final class Code implements JCodeI {
    private final String name_;
    private final Design design_;
    private final List<Op> ops_ = new ArrayList<>();
    /** Where the routine starts, for calls to it. */
    private final Label start_ = new Label();

    Code(String name, Design design) {
      this.name_ = name;
      this.design_ = design;
      placeLabel(start_);
    }

    private Op add(int code, int operandSize, IntSupplier operand) {
      Op op = new Op(code, operandSize, operand);
      ops_.add(op);
      return op;
    }

    private void addWithAddress(int code, Label label) {
      add(code, 2, () -> {
        if (label.address_ < 0) {
          throw new IllegalStateException("A label of " + name_ + " was never placed");
        }
        return label.address_;
      });
    }

    private IntSupplier variableAddress(int variable) {
      return () -> design_.variablesAddress_ + 2 * variable;
    }

    public void pushNumber(int value) { add(0x01, 2, () -> value); }
    public void loadVariable(int variable) { add(0x02, 2, variableAddress(variable)); }
    public void storeVariable(int variable) { add(0x03, 2, variableAddress(variable)); }
    public void peek() { add(0x04, 0, () -> 0); }
    public void poke() { add(0x05, 0, () -> 0); }
    public void operate(Operation operation) { add(0x06, 1, operation::ordinal); }
    public void jump(Label label) { addWithAddress(0x07, label); }
    public void jumpIfZero(Label label) { addWithAddress(0x08, label); }
    public void call(JCodeI routine) { addWithAddress(0x09, ((Code) routine).start_); }
    public void returnFromRoutine() { add(0x0A, 0, () -> 0); }
    public void yieldFrame() { add(0x0B, 0, () -> 0); }
    public void stopProgram() { add(0x0D, 0, () -> 0); }
    public void startThread(JCodeI routine) { addWithAddress(0x0E, ((Code) routine).start_); }

    public void placeLabel(Label label) {
      add(0, 0, () -> 0).placed_ = label;
    }

    public void runtimeOperation(JTargetRuntimeOperationI.Kind kind, String text) {
      add(0x0C, 1, kind::ordinal).operation_ = new PendingOperation(kind, text);
    }
  }
}

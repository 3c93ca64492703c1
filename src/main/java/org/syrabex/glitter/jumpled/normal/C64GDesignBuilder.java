package org.syrabex.glitter.jumpled.normal;

import java.util.function.Consumer;

import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.jumpled.appbuild.JCodeI;
import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;

/**
 * What a design needs of the C64 itself: where the program loads, how a joystick is read and
 * which debug operations the runner's debugger carries out.
 */
public final class C64GDesignBuilder {

  /** Joystick port 2, the one the runner drives from the cursor keys; a pressed bit reads 0. */
  private static final int JOYSTICK_PORT_ADDRESS = 56320;

  private int loadAddress_ = -1;

  public void setLoadAddress(int loadAddress) {
    loadAddress_ = loadAddress;
  }

  public int getLoadAddress() {
    return loadAddress_;
  }

  /** Reads the direction (or fire) as 1 while it is held and 0 otherwise. */
  public Consumer<MLGDesignBuilder.Describing> createJoystickRead(StandardBPExpressions.C64Joystick direction) {
    final int mask = 1 << direction.ordinal();
    return d -> {
      final JCodeI code = d.getCode();
      code.pushNumber(JOYSTICK_PORT_ADDRESS);
      code.peek();
      code.pushNumber(mask);
      code.operate(JCodeI.Operation.BIT_AND);
      code.pushNumber(0);
      code.operate(JCodeI.Operation.EQUALS);
    };
  }

  public Consumer<MLGDesignBuilder.Describing> createDebugOperation(JTargetRuntimeOperationI.Kind kind, String text) {
    return d -> d.getCode().runtimeOperation(kind, text);
  }
}

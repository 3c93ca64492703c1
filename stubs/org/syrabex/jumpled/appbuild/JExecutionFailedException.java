// Stand-in for the 6502 program builder's JExecutionFailedException (no 6502 code is generated or
// emulated): a design the builder cannot lay out, with each reason.
package org.syrabex.jumpled.appbuild;

import java.util.List;

import org.syrabex.solar.general.SimpleLogger;

public class JExecutionFailedException extends Exception {

  private final List<String> reasons_;

  public JExecutionFailedException(List<String> reasons) {
    super(String.join("; ", reasons));
    this.reasons_ = List.copyOf(reasons);
  }

  public void outputExecutionInfo(SimpleLogger logger) {
    for (String reason : reasons_) {
      logger.logError(reason);
    }
  }
}

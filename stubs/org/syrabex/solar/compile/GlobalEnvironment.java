// Stand-in for the base library's GlobalEnvironment: what one compile run shares, the error
// tracker and wording, and the stores of named entities.
package org.syrabex.solar.compile;

import org.syrabex.solar.language.AccessStoreX;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.ErrorTracker;

public class GlobalEnvironment {

  private final ErrorTracker baseTracker_;
  private final ErrorTextFormer errorFormer_;

  public GlobalEnvironment(ErrorTracker baseTracker) {
    this(baseTracker, ErrorTextFormer.DEFAULT_INSTANCE);
  }

  public GlobalEnvironment(ErrorTracker baseTracker, ErrorTextFormer errorFormer) {
    this.baseTracker_ = baseTracker;
    this.errorFormer_ = errorFormer;
  }

  public ErrorTracker getBaseTracker() {
    return baseTracker_;
  }

  public ErrorTextFormer getErrorFormer() {
    return errorFormer_;
  }

  /** A new, empty store; kind names its entities in errors, e.g. "variable". */
  public <T> AccessStoreX<T> createEntityStore(String kind) {
    return new AccessStoreX<T>(kind);
  }
}

// Stand-in for the base library's ErrorTracker: collects the errors and warnings of a process.
package org.syrabex.solar.language;

public interface ErrorTracker {
  public void addMessage(Message message);

  public boolean isHadError();
}

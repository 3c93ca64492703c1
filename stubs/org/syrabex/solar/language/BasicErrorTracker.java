// Stand-in for the base library's BasicErrorTracker: an ErrorTracker that keeps what it is given.
package org.syrabex.solar.language;

import org.syrabex.solar.general.SimpleVector;

public class BasicErrorTracker implements ErrorTracker {

  private final SimpleVector<Message> messages_ = new SimpleVector<Message>();
  private boolean hadError_;

  @Override
  public synchronized void addMessage(Message message) {
    messages_.addElement(message);
    hadError_ |= message.isError();
  }

  @Override
  public synchronized boolean isHadError() {
    return hadError_;
  }

  public synchronized Message[] getMessages() {
    return messages_.copyInto(new Message[messages_.size()]);
  }

  public void outputAllToSystemOut() {
    for (Message m : getMessages()) {
      System.out.println(m.getVerboseDescription());
    }
  }
}

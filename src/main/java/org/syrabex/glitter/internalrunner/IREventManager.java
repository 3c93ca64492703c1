/*
 * Routes events to listener sets: one per message, one per scene, one for the green flag, and one
 * per key name, created on its first registration. Each fire takes a new index from the
 * EventFireIndexSource and passes it, with the display frame, to the set's requestEvents, and
 * isStillRunning with that index later reports whether listeners are still busy. Broadcasts are
 * deduplicated: activatedMessageLookup_ records messages fired since the last clearMessageLookup,
 * so a repeat before the clear reaches no listener.
 */
package org.syrabex.glitter.internalrunner;

import java.util.HashMap;

import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.solar.general.InSetLookup;
import org.syrabex.solar.general.IntVector;
import org.syrabex.solar.general.SimpleVector;

public class IREventManager {

  /**
   * Lookup indexes of messages broadcast since the last clear; it starts empty.
   */
  private final InSetLookup activatedMessageLookup_;
  private final SimpleVector<BroadcastEvent> broadcastQueueX_ = new SimpleVector<>();

  private final EventListenerSet[] broadcastListenerSets_;
  private final EventListenerSet[] sceneStartListenerSets_;
  private final EventListenerSet flagListenerSet_;
  /**
   * Key-pressed sets, created the first time a key gets a listener.
   */
  private final HashMap<String, EventListenerSet> keyLookups_ = new HashMap<String, EventListenerSet>();

  private final MessageIndex[] messageIndexLookup_;
  private final EventFireIndexSource eventFireIndexSource_;

  /**
   * This constructor gives the manager its own index source; the other one takes a source from the
   * caller.
   */
  public IREventManager(int numberOfMessages, int numberOfObjects, int numberOfScenes) {
    this(numberOfMessages, numberOfObjects, numberOfScenes, new EventFireIndexSource());
  }
  public IREventManager(int numberOfMessages, int numberOfObjects, int numberOfScenes, EventFireIndexSource eventFireIndexSource) {
    eventFireIndexSource_ = eventFireIndexSource;
    messageIndexLookup_ = new MessageIndex[numberOfMessages];
    activatedMessageLookup_ = new InSetLookup(numberOfMessages);
    activatedMessageLookup_.setEmpty();
    broadcastListenerSets_ = new EventListenerSet[numberOfMessages];
    // Every message index from 0 to numberOfMessages-1 gets a listener set and a MessageIndex; an
    // index outside that range throws ArrayIndexOutOfBoundsException when used.
    for(int t=numberOfMessages-1; t>=0; t--) {
      broadcastListenerSets_[t] = new EventListenerSet();
      messageIndexLookup_[t] = new MessageIndex(t);
    }
    sceneStartListenerSets_ = new EventListenerSet[numberOfScenes];
    for(int t=numberOfScenes-1; t>=0; t--) {
      sceneStartListenerSets_[t] = new EventListenerSet();
    }
    flagListenerSet_ = new EventListenerSet();
  }

  public EventFireIndexSource getEventFireIndexSource() {
    return eventFireIndexSource_;
  }

  public static interface EventListener {

    public boolean requestEvents(long eventFireIndex, int displayFrameIndex);

    public boolean isStillRunning(long eventFireIndex);

  }

  public void addFlagListener(EventListener l) {
    flagListenerSet_.addListener(l);
  }

  public void addBroadcastListener(final MessageIndex messageIndex, EventListener l) {
    broadcastListenerSets_[messageIndex.getLookupIndex()].addListener(l);
  }

  public void addSceneStartListener(final SceneIndex sceneIndex, EventListener l) {
    sceneStartListenerSets_[sceneIndex.getLookupIndex()].addListener(l);
  }

  public void addKeyPressedListener(String key, EventListener l) {
    // Later listeners for the same key join the existing set.
    EventListenerSet set = keyLookups_.get(key);
    if (set==null) {
      set = new EventListenerSet();
      keyLookups_.put(key, set);
    }
    set.addListener(l);
  }

  private static interface BroadcastEvent {

    void doTransfer(IREventManager parent, int displayFrameIndex);

  }

  public boolean isBroadcastStillRunning(final MessageIndex messageIndex, long queryEventFireIndex) {
    // Asks the message's listener set whether work started with the given fire index is still
    // running.
    final EventListenerSet listenerSet = broadcastListenerSets_[messageIndex.getLookupIndex()];
    return listenerSet.isStillRunning(queryEventFireIndex);
  }

  private long getNextEventFireIndex() {
    return eventFireIndexSource_.getNextEventFireIndex();
  }

  public long queueBroadcast(final MessageIndex messageIndex, int displayFrameIndex) {
    // An index is drawn even when the broadcast is suppressed, so every call returns an index of
    // its own.
    final long eventFireIndex = getNextEventFireIndex();

    final int lookupIndex = messageIndex.getLookupIndex();
    // Example: message 3 broadcast twice before a clear reaches its listeners once; the second
    // call returns an index no listener was given.
    if (activatedMessageLookup_.isNotInSet(lookupIndex)) {
      activatedMessageLookup_.addValue(lookupIndex);
      broadcastListenerSets_[lookupIndex].requestEvents(eventFireIndex, displayFrameIndex, false);

    }
    return eventFireIndex;

  }

  // Returns true when the message had already been activated since the last clear.
  public boolean queueBroadcastSimple(final MessageIndex messageIndex, int displayFrameIndex) {
    // Takes a fire index like queueBroadcast but does not return it, so callers cannot ask whether
    // this broadcast is still running.
    final long eventFireIndex = getNextEventFireIndex();

    final int lookupIndex = messageIndex.getLookupIndex();
    if (activatedMessageLookup_.isNotInSet(lookupIndex)) {
      activatedMessageLookup_.addValue(lookupIndex);
      broadcastListenerSets_[lookupIndex].requestEvents(eventFireIndex, displayFrameIndex, false);
      return false;
    } else {
      return true;
    }
  }

  public boolean queueStartScene(final SceneIndex sceneIndex, int displayFrameIndex) {
    final long eventFireIndex = getNextEventFireIndex();
    final int lookupIndex = sceneIndex.getLookupIndex();
    // Scene starts are not deduplicated, so each call reaches the scene's listeners.
    sceneStartListenerSets_[lookupIndex].requestEvents(eventFireIndex, displayFrameIndex, false);
    return false;
  }

  public long transferGreenFlags(int displayFrameIndex) {
    final long eventFireIndex = getNextEventFireIndex();
    flagListenerSet_.requestEvents(eventFireIndex, displayFrameIndex, false);
    return eventFireIndex;
  }

  public long transferKeyPressed(String key, int displayFrameIndex) {
    final long eventFireIndex = getNextEventFireIndex();
    // A key with no registered listener still uses up an index, which is returned.
    final EventListenerSet set = keyLookups_.get(key);
    if (set!=null) {
      set.requestEvents(eventFireIndex, displayFrameIndex, false);
    }

    return eventFireIndex;
  }

  public void clearMessageLookup() {
    // After this, each message can reach its listeners again on its next broadcast.
    activatedMessageLookup_.setEmpty();
  }

  public long transferSimpleBroadcasts(final IntVector indexes, int displayFrameIndex) {
    // All messages in the list share this one index. Example: indexes [2, 5, 2] with 5 already
    // fired reach message 2's listeners once, and 5's not at all.
    final long eventFireIndex = getNextEventFireIndex();

    for(int t=0; t<indexes.size(); t++) {
      final int lookupIndex = indexes.get(t);
      if (activatedMessageLookup_.isNotInSet(lookupIndex)) {
        activatedMessageLookup_.addValue(lookupIndex);
        broadcastListenerSets_[lookupIndex].requestEvents(eventFireIndex, displayFrameIndex, false);
      }
    }
    return eventFireIndex;

  }

  /**
   * Holds a message and a fire index and, on transfer, passes them with the display frame to that
   * message's listener set without checking the activated-message set.
   */
  private static final class SimpleBroadcast implements BroadcastEvent {

    private final MessageIndex messageIndex_;
    private final int eventFireIndex_;

    private SimpleBroadcast(int lookupIndex, MessageIndex messageIndex, int eventFireIndex) {
      messageIndex_ = messageIndex;
      eventFireIndex_ = eventFireIndex;
    }

    @Override
    public void doTransfer(IREventManager parent, int displayFrameIndex) {
      final int lookupIndex = messageIndex_.getLookupIndex();
      parent.broadcastListenerSets_[lookupIndex].requestEvents(eventFireIndex_, displayFrameIndex, false);

    }

  }

}

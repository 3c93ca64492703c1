/*
 * Holds fixed per-kind event counts for one object. All counts are passed to one eighteen-argument
 * constructor and read back through one getter each, with nothing computed, so a value read is
 * exactly the value passed in. EventKind lists what can start an event block, and the counts give
 * how many listeners of each kind there are. EventKind has sixteen constants, but there are
 * eighteen count fields: the scene setup and scene root initiate counts have no constant of their
 * own.
 */
package org.syrabex.glitter.blueprint;

/**
 * How many events of each kind an object listens for; event indices of a kind run from 0 to the
 * count minus one.
 */
public final class BPEventInfo {
	/** What starts an event block. */
	public static enum EventKind {
		/**
		 * Declaration order fixes each constant's ordinal(), so inserting a kind in the middle
		 * shifts the ordinal of every later kind.
		 */
		FLAG, MESSAGE, KEY, BACKDROP, TIMER, LOUDNESS, CLICKED, CLONE_START, SCENE_START,
		/**
		 * The networking kinds split into a server side (started, failed, lost) and a client side
		 * (started, failed, found, lost), and the count fields below follow the same split.
		 */
		SERVER_STARTED, SERVER_FAILED, SERVER_LOST, CLIENT_STARTED, CLIENT_FAILED, CLIENT_FOUND, CLIENT_LOST
	}

	/**
	 * All eighteen counts are final and set only in the constructor, so an instance never changes
	 * after it is made.
	 */
	private final int flagEventCount_;
	private final int keyEventCount_;
	private final int backdropChangedEventCount_;
	private final int timerEventCount_;
	private final int loudnessEventCount_;
	private final int messageEventCount_;
	private final int clickedEventCount_;
	private final int clonedEventCount_;
	private final int serverLostEventCount_;
	private final int clientFoundEventCount_;
	private final int clientLostEventCount_;
	private final int serverStartedEventCount_;
	private final int serverFailedEventCount_;
	private final int clientStartedEventCount_;
	private final int clientFailedEventCount_;
	private final int sceneStartEventCount_;
	private final int sceneSetupEventCount_;
	private final int sceneRootInitiateEventCount_;

	/**
	 * Every parameter is an int assigned by position, so swapping two arguments still compiles.
	 * The order here is not the EventKind order: key comes before message, and the server lost
	 * count comes before server started. No value is checked, so a negative count is stored as
	 * given.
	 */
	public BPEventInfo(int flagEventCount, int keyEventCount, int backdropChangedEventCount, int timerEventCount,
			int loudnessEventCount, int messageEventCount, int clickedEventCount, int clonedEventCount,
			int serverLostEventCount, int clientFoundEventCount, int clientLostEventCount,
			int serverStartedEventCount, int serverFailedEventCount, int clientStartedEventCount,
			int clientFailedEventCount, int sceneStartEventCount, int sceneSetupEventCount,
			int sceneRootInitiateEventCount) {
		flagEventCount_ = flagEventCount;
		keyEventCount_ = keyEventCount;
		backdropChangedEventCount_ = backdropChangedEventCount;
		timerEventCount_ = timerEventCount;
		loudnessEventCount_ = loudnessEventCount;
		messageEventCount_ = messageEventCount;
		clickedEventCount_ = clickedEventCount;
		clonedEventCount_ = clonedEventCount;
		serverLostEventCount_ = serverLostEventCount;
		clientFoundEventCount_ = clientFoundEventCount;
		clientLostEventCount_ = clientLostEventCount;
		serverStartedEventCount_ = serverStartedEventCount;
		serverFailedEventCount_ = serverFailedEventCount;
		clientStartedEventCount_ = clientStartedEventCount;
		clientFailedEventCount_ = clientFailedEventCount;
		sceneStartEventCount_ = sceneStartEventCount;
		sceneSetupEventCount_ = sceneSetupEventCount;
		sceneRootInitiateEventCount_ = sceneRootInitiateEventCount;
	}

	public int getNumberOfFlagEvents() {
		return flagEventCount_;
	}

	public int getNumberOfKeyEvents() {
		return keyEventCount_;
	}

	public int getNumberOfBackdropChangedEvents() {
		return backdropChangedEventCount_;
	}

	public int getNumberOfTimerEvents() {
		return timerEventCount_;
	}

	public int getNumberOfLoudnessEvents() {
		return loudnessEventCount_;
	}

	public int getNumberOfMessageEvents() {
		return messageEventCount_;
	}

	public int getNumberOfClickedEvents() {
		return clickedEventCount_;
	}

	public int getNumberOfClonedEvents() {
		return clonedEventCount_;
	}

	/**
	 * The server and client getters pair one to one with the SERVER_ and CLIENT_ constants of
	 * EventKind.
	 */
	public int getNumberOfServerLostEvents() {
		return serverLostEventCount_;
	}

	public int getNumberOfClientFoundEvents() {
		return clientFoundEventCount_;
	}

	public int getNumberOfClientLostEvents() {
		return clientLostEventCount_;
	}

	public int getNumberOfServerStartedEvents() {
		return serverStartedEventCount_;
	}

	public int getNumberOfServerFailedEvents() {
		return serverFailedEventCount_;
	}

	public int getNumberOfClientStartedEvents() {
		return clientStartedEventCount_;
	}

	public int getNumberOfClientFailedEvents() {
		return clientFailedEventCount_;
	}

	/**
	 * Scene start matches SCENE_START, while the setup and root initiate counts after it are
	 * reached only through their own getters.
	 */
	public int getNumberOfSceneStartEvents() {
		return sceneStartEventCount_;
	}

	public int getNumberOfSceneSetupEvents() {
		return sceneSetupEventCount_;
	}

	public int getNumberOfSceneRootInitiateEvents() {
		return sceneRootInitiateEventCount_;
	}
}

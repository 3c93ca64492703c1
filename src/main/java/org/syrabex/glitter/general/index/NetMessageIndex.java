package org.syrabex.glitter.general.index;

/**
 * Immutable pair of a network message number and the message it carries.
 */
public final class NetMessageIndex {
	private final int value_;
	private final MessageIndex relatedMessageIndex_;

	public NetMessageIndex(int value, MessageIndex relatedMessageIndex) {
		value_ = value;
		relatedMessageIndex_ = relatedMessageIndex;
	}
}

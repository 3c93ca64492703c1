package org.syrabex.glitter.general.index;

/**
 * Immutable index of an event within its kind; each object counts every kind of event separately.
 */
public final class EventIndex {
	private final int value_;

	public EventIndex(int value) {
		value_ = value;
	}
}

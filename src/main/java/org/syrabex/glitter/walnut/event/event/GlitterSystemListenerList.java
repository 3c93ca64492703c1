package org.syrabex.glitter.walnut.event.event;

/** The listeners of a system event source. */
public class GlitterSystemListenerList {
}

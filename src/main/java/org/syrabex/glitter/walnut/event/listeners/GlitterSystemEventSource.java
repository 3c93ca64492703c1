package org.syrabex.glitter.walnut.event.listeners;

/** A part of the program that system events can come from. */
public interface GlitterSystemEventSource {
}

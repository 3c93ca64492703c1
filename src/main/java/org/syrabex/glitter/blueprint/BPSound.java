package org.syrabex.glitter.blueprint;

/** A sound of a blueprint. Its contents come with the part that generates blueprints. */
public class BPSound {
}

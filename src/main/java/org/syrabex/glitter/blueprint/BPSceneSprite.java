package org.syrabex.glitter.blueprint;

/**
 * The details of a sprite placed in a scene. No first-commit code makes or reads one yet; its
 * contents come with the part that builds scenes.
 */
public final class BPSceneSprite {
}

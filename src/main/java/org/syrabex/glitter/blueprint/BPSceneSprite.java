package org.syrabex.glitter.blueprint;

/**
 * The details of a sprite placed in a scene. It holds none, since an app project has no scene
 * sprites.
 */
public final class BPSceneSprite {
}

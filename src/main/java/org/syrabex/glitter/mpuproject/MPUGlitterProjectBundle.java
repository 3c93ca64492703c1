package org.syrabex.glitter.mpuproject;

/** A microcontroller (MPU) project on disk. Its contents come with the part that builds or reads it. */
public class MPUGlitterProjectBundle {
}

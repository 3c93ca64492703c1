package org.syrabex.glitter.c64project;

/** A C64 project on disk. Its contents come with the part that builds or reads it. */
public class C64GlitterProjectBundle {
}

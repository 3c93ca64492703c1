package org.syrabex.glitter.c64.compiled;

/** The compiled build of a C64 project. Its contents come with the part that builds or reads it. */
public class GC64Build {
}

package org.syrabex.glitter.blueprint;

/** The blueprint of a C64 build. Its contents come with the part that builds or reads it. */
public class BPC64Project {
}

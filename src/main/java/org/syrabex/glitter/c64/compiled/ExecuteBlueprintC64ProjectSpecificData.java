package org.syrabex.glitter.c64.compiled;

/**
 * What a C64 build shares between the objects of its blueprint beyond the general project data.
 * A C64 project is a stage alone, so nothing is shared yet; the root keeps it so that C64-only
 * data has its place beside the general one.
 */
public final class ExecuteBlueprintC64ProjectSpecificData {
}

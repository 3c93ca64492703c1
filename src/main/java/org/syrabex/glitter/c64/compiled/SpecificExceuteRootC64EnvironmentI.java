package org.syrabex.glitter.c64.compiled;

import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;

/**
 * The C64 side of a blueprint root, handed to users that need what only a C64 root has. It is
 * still a root, so such a user can reach the root's runtime environment without a cast.
 */
public interface SpecificExceuteRootC64EnvironmentI extends ExecuteBlueprintRootEnvironmentI {
}

package org.syrabex.glitter.blueprint.mpu;

/** The blueprint of an MPU build. Its contents come with the part that builds or reads it. */
public class BPMPUProject {
}

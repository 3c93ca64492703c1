package org.syrabex.glitter.mpu.compiled;

/** The compiled build of an MPU project. Its contents come with the part that builds or reads it. */
public class GMPUBuild {
}

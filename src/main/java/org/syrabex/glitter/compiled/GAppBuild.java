package org.syrabex.glitter.compiled;

/** The compiled build of an app project. Its contents come with the part that builds or reads it. */
public class GAppBuild {
}

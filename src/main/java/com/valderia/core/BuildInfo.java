/*
 * Compile-time build constants: a release build with debug off, plus its package and version name.
 */
package com.valderia.core;

public final class BuildInfo {
	public static final boolean debug = false;
	public static final String packageName = "com.valderia.core";
	public static final String buildType = "release";
	public static final String versionName = "1.2.58";
}

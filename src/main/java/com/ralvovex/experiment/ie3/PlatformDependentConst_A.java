/*
 * Fixed build settings for the release server: config file, server name and host, asset policy,
 * with the test and Facebook-id flags off.
 */
package com.ralvovex.experiment.ie3;

public class PlatformDependentConst_A {
	public static final boolean sAskFbId = false;
	public static final String sSoConfigPath = "release.json";
	public static final String sGameServerName = "Release";
	public static final String sGameServerUrl = "play-server.example";
	public static final boolean sIronSourceTest = false;
	public static final String sAssetsPolicy = "validate";
}

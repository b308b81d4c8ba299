/*
 * Holds fixed build values: a default tag and message, a debug flag parsed by Boolean.parseBoolean
 * from a decoded string, the build type and the package name.
 */
package com.priretec.onepass.constants;

import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

public final class SdkConstants 
{
	public static final String defaultTag = "";
	
	public static final String defaultMessage = "";
	
    public static final boolean isDebugEnabled = Boolean.parseBoolean(DisplayPNGCharacteristicsDescriptors.decodeString(""));
    
    public static final String buildType = "debug";
    
    public static final String packageName = "com.priretec.onepass.sdk";
}

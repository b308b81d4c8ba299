/*
 * Collects string names used in UAF messaging: an intent type key, ASM-prefixed operation names,
 * keys for message, component, response, error, discovery, channel binding and origin fields, and
 * request/result name pairs. It also holds an XOR helper and two pass-through helpers.
 */
package com.priretec.onepass.fido.uaf.application;

public class UAFDefine
{	
     public static final String UAFIntentType = "UAFIntentType";
     public static final String ASMOpenSettings = "OpenSettings";
     public static final String ASMGetInfo = "GetInfo";
     public static final String ASMRegister = "Register";
     public static final String ASMAuthenticate = "Authenticate";
     public static final String ASMDeregister = "Deregister";
     public static final String ASMGetRegister = "GetRegistrations";
     /**
      * ASMMessage and UAFMessage hold the same value, so either constant matches the same key.
      */
     public static final String ASMMessage = "message";
     /**
      * Each request name here has a matching result name: UAF_OPERATION with UAF_OPERATION_RESULT,
      * DISCOVER with DISCOVER_RESULT, and CHECK_POLICY with CHECK_POLICY_RESULT.
      */
     public static final String UAFOperation =  "UAF_OPERATION";
     public static final String UAFOperationRet =  "UAF_OPERATION_RESULT";
     public static final String UAFMessage = "message";
     public static final String UAFCommoneName = "componentName";
     public static final String UAFOperationCompletionStatus = "UAF_OPERATION_COMPLETION_STATUS";
     public static final String UAFResponseCode = "responseCode";
     public static final String UAFDiscover = "DISCOVER";
     public static final String UAFDiscoverRet = "DISCOVER_RESULT";
     public static final String UAFDiscoveryData = "discoveryData";
     public static final String UAFErrorCode = "errorCode";
     public static final String UAFCheckPolicy = "CHECK_POLICY";
     public static final String UAFCheckPolicyRet = "CHECK_POLICY_RESULT";
     public static final String UAFChannelBindings = "channelBindings";
     public static final String UAFOrigin = "origin";
    
    
	   // Walks from the last character backwards, XOR-ing pairs with two alternating keys.
	   public static String decodeXorString(String s) {
	        char[] encrtpt = new char[s.length()];
	        int xorkey1 = 0x70;
	        int xorkey2 = 0x17;
	        // The position counted back from the end sets the key. The last character and every
	        // second one before it use xorkey1, and the rest use xorkey2. For length 3, indices 2
	        // and 0 use xorkey1 and index 1 uses xorkey2.
	        for(int i = s.length()-1; i >= 0; i--){
	            encrtpt[i] = (char)(s.charAt(i)^xorkey1);
	            if(i-1 >= 0){
	                encrtpt[i-1] = (char)(s.charAt(i-1)^xorkey2);
	                i = i-1;
	            }else{
	                i = i-1;
	            }
	        }
	        return new String(encrtpt);
	    }
	

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String d(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

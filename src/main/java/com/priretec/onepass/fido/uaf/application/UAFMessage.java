package com.priretec.onepass.fido.uaf.application;

public class UAFMessage
{
	private String uafProtocolMessage;
	private Object additionalData;

	
	// Walks from the last character backwards, XOR-ing pairs with two alternating keys.
	public static String decodeXorString(String s) {
        char[] encrtpt = new char[s.length()];
        int xorkey1 = 0x5a;
        int xorkey2 = 0x4b;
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
	
	
	public void setUafProtocolMessage(String uafProtocolMessage) {
		this.uafProtocolMessage = uafProtocolMessage;
	}

	
	public Object getAdditionalData() {
		return additionalData;
	}


	public void setAdditionalData(Object additionalData) {
		this.additionalData = additionalData;
	}


	public String toJson()
	{
		return GJson.gson.toJson(this);
	}
	

	
	public static UAFMessage parse(String message) 
	{
		return GJson.gson.fromJson(message, UAFMessage.class);		
	}


	public String getUafProtocolMessage() {
		return uafProtocolMessage;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}
}

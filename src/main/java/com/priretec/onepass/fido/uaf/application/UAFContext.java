/*
 * Wraps two nested contexts. Each is stored as a JSON string in fidoContext or rpContext and held
 * parsed in the transient rpc or fidoc, which Gson skips. loadFromJson fills rpc and fidoc from a
 * JSON document, and toJson first rewrites the two strings from them and then serializes only the
 * strings.
 */
package com.priretec.onepass.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UAFContext 
{
	private String fidoContext;
	private String rpContext;
	
	private transient RpContext rpc = new RpContext();
	private transient FidoContext fidoc = new FidoContext();
	
	public UAFContext()
	{
	}
	
	
	public void loadFromJson(String jsonString) throws Exception
	{
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		UAFContext uContext;
		try
		{
			// Parsing goes into a separate instance, and only rpc and fidoc of this object change.
			// getFidoContext and getRpContext therefore keep their old values until toJson runs.
			uContext = gson.fromJson(jsonString, UAFContext.class);
		}
		catch(JsonSyntaxException ie)
		{
			throw new Exception(UAFContext.decodeXorString(""));			
		}
		
		if(uContext.getRpContext() != null)
		{	
			try 
			{
				rpc = RpContext.parse(uContext.getRpContext());
			}
			catch (Exception e)
			{
				// A bad nested string is printed and ignored, which leaves the previous rpc in
				// place, by default an empty RpContext.
				e.printStackTrace();
			}
		}
		if(uContext.getFidoContext() != null)
		{
			try 
			{
				fidoc = FidoContext.parse(uContext.getFidoContext());
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public String toJson() 
	{
		// A null or empty part leaves its previous string untouched, so clearing rpc or fidoc
		// after loading still serializes the old text.
		if(rpc != null && !rpc.isEmpty())
			rpContext = rpc.toJson();
		
		if(fidoc != null && !fidoc.isEmpty())
			fidoContext = fidoc.toJson();

		
		return GJson.gson.toJson(UAFContext.this);
	}

	public RpContext getRpc() {
		return rpc;
	}




	public void setRpc(RpContext rpc) {
		this.rpc = rpc;
	}




	public FidoContext getFidoc() {
		return fidoc;
	}




	public void setFidoc(FidoContext fidoc) {
		this.fidoc = fidoc;
	}




	public String getFidoContext() {
		return fidoContext;
	}




	public String getRpContext() {
		return rpContext;
	}




	// Walks from the last character backwards, XOR-ing pairs with two alternating keys.
	public static String decodeXorString(String s) {
        char[] encrtpt = new char[s.length()];
        int xorkey1 = 0x29;
        int xorkey2 = 0x6a;
        // Uses the same index scheme as RpContext.decodeXorString, with different keys.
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
	public static String decode(String value) {
		return value;
	}
}

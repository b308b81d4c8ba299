/*
 * Holds the shared Gson instance and the custom adapters that turn ASM request and response
 * envelopes into JSON and back. The first ASMObject constructed builds one Gson with
 * ASMRequestAdaptor and ASMResponseAdaptor registered. ASMRequest and ASMResponse then use that
 * Gson in getPayload and setPayload. The adapters choose the concrete class for the args or
 * responseData member by looking up the static subDatatype, so the subtype passed to the most
 * recent constructor decides how every later conversion treats that member.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.fido.uaf.protocol.Version;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Hashtable;

public abstract class ASMObject implements UAFAPI {

	/**
	 * Built lazily by the first constructor call and then reused by every instance.
	 */
	protected static Gson gson;
	/**
	 * Static, so each constructor call overwrites it for all instances; the adapters read it at
	 * conversion time, not the value a given object was built with.
	 */
	static String subDatatype;

	/*
	 * This data object is a wrapper for all ASM Data Exchange operations.
	 */

	// Gson Adaptor
	public static class ASMRequestAdaptor implements JsonSerializer<ASMRequest>, JsonDeserializer<ASMRequest>{
		/**
		 * Maps each subtype key to the class used for the args member: RegisterIn, AuthenticateIn
		 * or DeregisterIn.
		 */
		private static Hashtable<String, Class> reqtable = new Hashtable<String, Class>();
		static{
			reqtable.put(TLVHelper.xorDecode(""),RegisterIn.class);
			reqtable.put(DiscoveryProcessor.decodeString(""),AuthenticateIn.class);
			reqtable.put(TLVHelper.xorDecode(""),DeregisterIn.class);
		}
		
		/**
		 * Private, so only the enclosing ASMObject code creates adapters.
		 */
		private ASMRequestAdaptor() {}

		@Override
		public ASMRequest deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			// The new request takes the current static subtype, and its constructor writes that
			// same value back into subDatatype.
			ASMRequest res = new ASMRequest(subDatatype);
			 // The request type member is read without a presence check; the version, index, args
			 // and extension members that follow are optional and stay null when absent.
			 res.setRequestType(context.deserialize(json.getAsJsonObject().get(DiscoveryProcessor.decodeString("")),Request.class));	
			JsonElement jAsmver = json.getAsJsonObject().get(TLVHelper.xorDecode(""));
			if (jAsmver != null)
				res.setAsmVersion(context.<Version> deserialize(jAsmver, Version.class));
			
			JsonElement jauthenticatorIdx = json.getAsJsonObject().get(DiscoveryProcessor.decodeString(""));
			if ( jauthenticatorIdx != null)
				res.setAuthenticatorIndex(jauthenticatorIdx.getAsShort());
			
			JsonElement jargs = json.getAsJsonObject().get(TLVHelper.xorDecode(""));
			if (jargs != null){
				// For example, if the subtype maps to RegisterIn, the args JSON is built into a
				// RegisterIn object; an unmapped subtype with args present throws
				// JsonParseException.
				if(reqtable.get(subDatatype) != null){
					res.setArgs(context.deserialize(jargs, reqtable.get(subDatatype)));
				}else{
					throw new JsonParseException(DiscoveryProcessor.decodeString(""));
				}
			}
				
			JsonElement jexts = json.getAsJsonObject().get(TLVHelper.xorDecode(""));
			if (jexts != null)
				res.setExts(context.<Extension[]> deserialize(jexts, Extension[].class));
			return res;
		}

		@Override
		public JsonElement serialize(ASMRequest src, Type typeOfT,
				JsonSerializationContext context) {

			JsonObject json = new JsonObject();
			// The request type is always added, while version, args and extensions are added only
			// when non-null; the authenticator index is added without a null check.
			json.add(DiscoveryProcessor.decodeString(""), context.<Request>serialize(src.getRequestType(), Request.class));
			

			Version asmVersion = src.getAsmVersion();
			if (asmVersion != null)
				json.add(TLVHelper.xorDecode(""), context.<Version> serialize(asmVersion,
						Version.class));
			
			json.addProperty(DiscoveryProcessor.decodeString(""), src.getAuthenticatorIndex());

			Object args = src.getArgs();
			if (args != null)
				json.add(TLVHelper.xorDecode(""), context.serialize(args, reqtable.get(subDatatype)));

			Extension[] exts = src.getExts();
			if (exts != null)
				json.add(DiscoveryProcessor.decodeString(""), context.<Extension[]> serialize(exts));

			return json;
		}
		
	}

	// Gson Adaptor
	public static class ASMResponseAdaptor implements JsonSerializer<ASMResponse>, JsonDeserializer<ASMResponse>{
		private ASMResponseAdaptor(){}
		private static Hashtable<String, Class> restable = new Hashtable<String, Class>();
		static{
			restable.put(ObjectCheck.xorDecode(""),GetInfoOut.class);
			restable.put(UAFDefine.decodeXorString(""),RegisterOut.class);
			restable.put(ObjectCheck.xorDecode(""),AuthenticateOut.class);
			restable.put(UAFDefine.decodeXorString(""),GetRegistrationOut.class);
		}
		
		@Override
		public ASMResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {
			ASMResponse res = new ASMResponse(subDatatype);
			// The status member is required: if it is absent, get returns null and the getAsInt
			// call fails.
			int statusCode = json.getAsJsonObject().get(ObjectCheck.xorDecode("")).getAsInt();
			res.setStatusCode(statusCode);

			JsonElement jresData = json.getAsJsonObject().get(UAFDefine.decodeXorString(""));
			if (jresData != null){
				// Uses the same subtype-driven typing as requests, so an unmapped subtype throws
				// when responseData is present; responseData and extensions are both optional.
				if(restable.get(subDatatype) != null){
					res.setResponseData(context.deserialize(jresData, restable.get(subDatatype)));
				}else{
					throw new JsonParseException(ObjectCheck.xorDecode(""));
				}
			}
			JsonElement jexts = json.getAsJsonObject().get(UAFDefine.decodeXorString(""));
			if (jexts != null)
				res.setExts(context.<Extension[]> deserialize(jexts,
						Extension[].class));
			
			return res;
		}

		@Override
		public JsonElement serialize(ASMResponse src, Type typeOfT,
				JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			json.addProperty(ObjectCheck.xorDecode(""), src.getStatusCode());
			Object resData = src.getResponseData();
			if (resData != null)
				json.add(UAFDefine.decodeXorString(""), context.serialize(resData, restable.get(subDatatype)));
			Extension[] exts = src.getExts();
			if (exts != null)
				json.add(ObjectCheck.xorDecode(""), context.<Extension[]> serialize(exts));
			return json;
		}
		
	}
	
	/**
	 * Every request and response constructor passes through here, so creating either one both
	 * makes sure the shared Gson exists and resets the static subtype.
	 */
	public ASMObject(String subtype) {
		if (gson == null) {
			gson = new GsonBuilder().registerTypeAdapter(ASMResponse.class,
					new ASMResponseAdaptor()).registerTypeAdapter(
					ASMRequest.class, new ASMRequestAdaptor()).create();
		}
		this.subDatatype = subtype;
	}
}

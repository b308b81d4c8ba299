/*
 * Builds and reads the binary response to a register command: a 0x3602 envelope holding the 0x2808
 * command tag, spec version 0x0002 and a two-byte status. When the status is zero, the envelope
 * also holds a 0x280F FIDO message TLV and an optional 0x2801 extra TLV. parse walks a byte array
 * field by field, rejects any tag, version or length that does not match, and fills a new
 * instance. serialize asks computeLength for the exact total, writes the same layout into a buffer
 * of that size and checks the final offset against it. Out-of-range reads or writes in either
 * direction are turned into StatusException, and matches compares two instances field by field.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FailureRecord;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.tlv.FidoRequestMessage;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.fido.uaf.protocol.Extension;

import java.util.Arrays;

public class RegisterCmdResponse {

	/**
	 * Parsed contents of the FIDO message TLV; validate requires it only when status is zero, and
	 * serialize encodes it again from here.
	 */
	private FidoRequestMessage attestData;
	
	/**
	 * Raw value of the 0x2801 TLV; when null, neither computeLength nor serialize emits that TLV,
	 * so its tag and length bytes are left out entirely.
	 */
	private byte[] extra;
	// extra: OPTIONAL
	private byte[] body;
	/**
	 * Boxed so that an unset status can be told apart from zero; zero is the only value after
	 * which the FIDO message and extra are read or written.
	 */
	private Short status;
	private static final String TAG="RegisterCmdResp";
	public RegisterCmdResponse() {
		
	}

	public byte[] getBody() {
		return body;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}


	/**
	 * Sums tag, length and value sizes for the whole envelope, in bytes, as a short. Worked
	 * example: the fixed part is 4 + 6 = 10, which is the full size for a nonzero status; with a
	 * 100-byte attestData encoding and an 8-byte extra it becomes 10 + 104 + 12 = 126.
	 */
	private short computeLength() throws StatusException{

        OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
        // validate must pass before status and attestData are dereferenced below; its exception is
        // logged and rethrown unchanged.
        try{
            validate();
        }catch (StatusException se){
            OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode("") + se.getMessage());
            OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
            throw se;
        }

		short dataLength = 4; // data tag + length (2Bytes)
		dataLength += 2 + 2 + 2; // command tag (0x2808) + spec_ver (2Bytes) + status (2Bytes)
		// A response with a nonzero status carries no FIDO message or extra, so the fixed 10 bytes
		// are its whole size.
		if (status.shortValue() != 0){
            OnePassLogger.w(TAG, FailureRecord.decode(""), Extension.decode("")+status);
            OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
            return (short) dataLength;
        }
		dataLength += attestData.getEncodedLength() + 2 + 2;  // + 2 + 2 FIDO_MESSAGE(0x280F) & length (2Bytes)

		if ( extra != null ) { // optional
			dataLength += extra.length + 2 + 2;  //  + 2 + 2: Tag(0x2801) + length (2Bytes)
		}

		OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
        return dataLength;
	}

	/**
	 * Accepts a nonzero status without looking at attestData, since such a response has no body.
	 * Throws when status is unset, or when status is zero and attestData is null, and returns true
	 * in every case that does not throw.
	 */
	public boolean validate() throws StatusException{

		OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
		if (status == null) {
            OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
            throw new StatusException( Extension.decode(""));
        }
		else if (status.shortValue() != 0){
            OnePassLogger.w(TAG, FailureRecord.decode(""), Extension.decode("")+status);
            OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
            return true;
        }

		if (attestData == null) {
            OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
            OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
            throw new StatusException( FailureRecord.decode(""));
        }
        OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
		return true;
	}
	
	/**
	 * Reads rawData in a fixed order, advancing offset past each two-byte tag, length or status,
	 * and returns a new instance. Any wrong tag, wrong spec version or length that disagrees with
	 * the array size ends in StatusException.
	 */
	public static RegisterCmdResponse parse(byte[] rawData) throws StatusException {
	    
        OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
        
	    try {
    		short offset = 0;
    		
    		RegisterCmdResponse cmdResponse = new RegisterCmdResponse();
    		
    		if (rawData == null) { // 입력 값이 없는 경우
    		    OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
    	        throw new StatusException();
    		}
    						
    		final short sTag = ByteUtil.readShortAt(rawData, offset);
    		if(sTag != (short)0x3602) // data tag
    		{
                OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
                OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
    			throw new StatusException( Extension.decode(""));
    		}
    		
    		offset += 2;
    		
    		final short sDataLength = ByteUtil.readShortAt(rawData, offset);
    		offset += 2;
    		
    		// The length field counts everything after the first four bytes, so a 126-byte input
    		// must declare 122 here; trailing or missing bytes fail this check.
    		if(sDataLength + offset != rawData.length)
    		{
                OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
                OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
                throw new StatusException( FailureRecord.decode(""));
    		}
    		
    		final short sCommand = ByteUtil.readShortAt(rawData, offset);
    		if(sCommand != (short)0x2808) // register command
    		{
    		    OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
                throw new StatusException( Extension.decode(""));
    		}
    		
    		offset += 2;
    		
    		final short sSpecVersion = ByteUtil.readShortAt(rawData, offset);
    		if(sSpecVersion != (short)0x0002) // spec version
    		{
                OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
                OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
                throw new StatusException( FailureRecord.decode(""));

    		}
    		
    		offset += 2;
    		
    		// The status is stored before it is checked, so a nonzero status still returns an
    		// instance, with attestData, body and extra left null.
    		final short sStatus = ByteUtil.readShort(rawData, offset); 
    		
    		cmdResponse.setStatus(sStatus);
    		
    		if(sStatus != (short)0x0000) // Normal state
    		{
    		    OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode("") + sStatus);
    		    OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
    			return cmdResponse;
    		}
    		   	
    		offset += 2;
    												
    		// FIDO Message
    		if(ByteUtil.readShortAt(rawData, offset) != 0x280F) {
    		    OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    throw new StatusException( Extension.decode(""));
    		}
				
    		offset += 2;

    		// This length bounds the FIDO message; the bytes copied with it are parsed into
    		// attestData and also kept raw as body.
    		final short sMessageLength = ByteUtil.readShortAt(rawData, offset);
				
    		offset += 2;
    		
    		final byte[] FidoMessages = ArrayCopier.copyOfRange(rawData, offset, sMessageLength);

    		TlvParser tlv = new TlvParser();
    		
    		cmdResponse.setAttestData(tlv.parse(FidoMessages));
    		
    		cmdResponse.setBody(FidoMessages);
    								
    		// The extra TLV is read only when bytes remain after the FIDO message; otherwise
    		// offsetNextTag already equals rawData.length and the final check passes.
    		int offsetNextTag = offset + FidoMessages.length;
    		
    		if(offsetNextTag < rawData.length)
    		{
    			if(ByteUtil.readShortAt(rawData, offsetNextTag) != 0x2801) {
    			    OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
    			    OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
    			    throw new StatusException( FailureRecord.decode(""));
    			}
    			
    			offsetNextTag += 2;

    			final short sExtraLength = ByteUtil.readShortAt(rawData, offsetNextTag);
    			
    			offsetNextTag += 2;

    			cmdResponse.setExtra(ByteUtil.copyBytes(rawData, offsetNextTag, sExtraLength));
    			
    			offsetNextTag += sExtraLength; 
    		}
    		
    		// Rejects both an extra length that stops short of the end and any bytes left over
    		// after the last TLV.
    		if( offsetNextTag != rawData.length ) {
    		    OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
    		    throw new StatusException( Extension.decode(""));
    		}
    		
    		OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
    		
    		return cmdResponse;
	    }catch(IndexOutOfBoundsException e) {
	        OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode("") + e.getMessage());
		    OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
		    OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
	        throw new StatusException( FailureRecord.decode(""));
        }	
	}

	/**
	 * The buffer size comes from computeLength, which also runs validate, so the whole array is
	 * allocated before any field is written and every write must fit inside it.
	 */
	public byte[] serialize() throws StatusException
	{	
        OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));

	    try {
		short offset = 0;
		final short dataLength = computeLength(); // RegisterCmdResponse 에서 사용하는 TLV 에 대해 길이를 다 더한다.
		final byte[] data = new byte[dataLength];  // 전체 TLV 총 길이
		
		ByteUtil.writeShortAt((short)0x3602, data, offset); // data 태그
		offset += 2;
		ByteUtil.writeShortAt((short)(dataLength - 4), data, offset); // 02~03: data length = 총길이 - 태그 4바이트(data 태그 + length)
		offset += 2;
		ByteUtil.writeShortAt((short)0x2808, data, offset); // command 태그
		offset += 2;
		ByteUtil.writeShortAt((short)0x0002, data, offset); // spec_ver
		offset +=2;
		ByteUtil.writeShort(status.shortValue(), data, offset); // status
		offset +=2;
		// A nonzero status ends the output after the status field; computeLength returned 10 for
		// this case, so the buffer is already full.
		if(status != (short)0x0000) // 0000 이 아니면 비정상상태
		{
		    OnePassLogger.w(TAG, FailureRecord.decode(""), Extension.decode("") + status);
		    OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
			return data;
		}
				
		// attestData is encoded afresh instead of reusing body, so the output reflects the current
		// attestData even after setAttestData.
		final byte[] fidoMessage = attestData.encode();
		
		ByteUtil.writeShortAt((short)0x280F, data, offset); // fido messages 태그
		offset += 2;
		ByteUtil.writeShortAt((short)fidoMessage.length, data, offset); // fido_message 길이
		offset += 2;
		ByteUtil.copyInto(fidoMessage, data, offset);
		offset += fidoMessage.length;
		
		/** extra extension */
		if(extra != null) // Extra TLV 는 option 이다.
		{
			ByteUtil.writeShortAt((short)0x2801, data, offset); // extra 태그
			offset += 2;
			ByteUtil.writeShortAt((short)extra.length, data, offset); // extra 길이
			offset += 2;
			ByteUtil.copyInto(extra, data, offset);
			offset += extra.length;
		}
	
		// Confirms that the bytes written agree with computeLength; the two would differ if
		// getEncodedLength and the length of encode's result did not match.
		if( offset != dataLength )
		{
			//lOG:지정되지 않은 동작입니다.
            OnePassLogger.e(TAG, FailureRecord.decode(""), Extension.decode(""));
            OnePassLogger.d(TAG, FailureRecord.decode(""), Extension.decode(""));
            throw new StatusException( FailureRecord.decode(""));
		}

		return data;
	    }catch(IndexOutOfBoundsException e) {
	        OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode("")+e.getMessage());
            OnePassLogger.e(TAG, Extension.decode(""), FailureRecord.decode(""));
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
            throw new StatusException( Extension.decode(""));
        }
	}

	/**
	 * Compares status, attestData and extra in that order and returns false at the first
	 * difference; body is not compared. A null argument gives false, and two null attestData
	 * values count as equal.
	 */
	public boolean matches(RegisterCmdResponse registerCmdResponse) {
	    
        OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));

	    if(registerCmdResponse == null)
	    {
            OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode(""));
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
	        return  false;
	    }
		if(!ValueComparator.equalsShortObjects(status, registerCmdResponse.getStatus()))
		{
            OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode("")+status);
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
			return false;
		}
		
		if(attestData == null)
		{
		    if(registerCmdResponse.getAttestData() != null)
		    {
		        OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode(""));
	            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
		        return false;
		    }
		}
		else if(!attestData.sameAs(registerCmdResponse.getAttestData()))
		{
		    OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode(""));
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
		    
			return false;
		}
		
		if(!ValueComparator.equalsBytes(extra, registerCmdResponse.getExtra()))
		{
		    OnePassLogger.w(TAG, Extension.decode(""), FailureRecord.decode(""));
            OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
			return false;
		}
		
		OnePassLogger.d(TAG, Extension.decode(""), FailureRecord.decode(""));
		return true;
	}

	public FidoRequestMessage getAttestData() {
		return attestData;
	}

	public Short getStatus() {
		return status;
	}	

	public void setAttestData(FidoRequestMessage attestData)
	{
		this.attestData = attestData;
	}
	
    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setStatus(Short status) {
        this.status = status;
    }
	
	public byte[] getExtra() {
		return this.extra;
	}


	/**
	 * Includes status, attestData, extra and body, with both byte arrays rendered by
	 * Arrays.toString.
	 */
	@Override
	public String toString()
	{
		return new StringBuilder().insert(0, Extension.decode("")).append(
				status).append(FailureRecord.decode("")).append(
				attestData).append(Extension.decode("")).append(Arrays.toString(extra))
				.append(FailureRecord.decode("")).append(
				Arrays.toString(body)).append(Extension.decode(""))
				.toString();
	}

}

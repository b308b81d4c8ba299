/*
 * Converts a deregister command between an object and a byte layout of tag-length blocks, in both
 * directions. parse checks a four-byte header whose length field must cover the rest of the array.
 * It then reads, in fixed order, a one-byte status block, an optional extra block, a key-handle
 * block and an app-id block, and the last block must end exactly at the array end. toBytes writes
 * the same layout into a buffer sized by getLength, which calls validate first, so status, key
 * handle and app id must all be set. An IndexOutOfBoundsException raised while reading or writing
 * is rethrown as StatusException.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.storage.TokenTable;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.Arrays;

/**
 * Deregister command
 */
public class DeregisterCmd {
	/**
	 * Log tag passed as the first argument to every OnePassLogger call in this class.
	 */
	private static final String TAG = "DeregisterCmd";
	
    /**
     * Boxed so that null can mark an unset status; validate rejects null, and toBytes unboxes the
     * value into a single byte.
     */
    private Byte status;
    /**
     * Optional block: parse leaves it null when the block is absent, and getLength and toBytes
     * skip it when null.
     */
    private byte[] extra;
    private byte[] keyHandle;
    private byte[] appId;

    /**
     * Walks the array with a running offset, where each block is a 2-byte tag, a 2-byte length and
     * that many data bytes. Example with no extra block, a 32-byte key handle and a 20-byte app
     * id: status at offset 8, key-handle tag at 9 with data at 13 to 44, app-id tag at 45 with
     * data at 49 to 68, so the array must be 69 bytes long and the header length must be 65.
     */
    public static DeregisterCmd parse(byte[] data) throws StatusException {
    	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
        try{
            DeregisterCmd command = new DeregisterCmd();
            // Null input is rejected before any read of the array.
            if(data == null) {
            	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	throw new StatusException();
            }
            /////////////////////////////////////////////////////////////////////////
            //		META
            /////////////////////////////////////////////////////////////////////////
            if(ByteUtil.readShortAt(data, 0) != 13316) {
            	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	throw new StatusException(TokenTable.decode(""));
            }
            // The header length counts every byte after the four header bytes, so a declared 65
            // needs a 69-byte array; extra or missing trailing bytes fail here.
            int entireDataLength = ByteUtil.readShort(data, 2);
            if((entireDataLength + 4) != data.length) {
            	OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	throw new StatusException(RawKeyHandle.decode(""));
            }
            
            /////////////////////////////////////////////////////////////////////////
            //		COMMAND
            /////////////////////////////////////////////////////////////////////////
            if(ByteUtil.readShortAt(data, 4) != 10253) {
            	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	throw new StatusException(TokenTable.decode(""));
            }
            int commandDataLength = ByteUtil.readShortAt(data, 6);
            // The status block must hold exactly one byte, which fixes the status at offset 8 and
            // the next tag at offset 9.
            if(commandDataLength != 1) {
            	OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	throw new StatusException(RawKeyHandle.decode(""));
            }
            
            command.setStatus(data[8]);	// 1 byte data
            int currentIndex = commandDataLength + 8;
            // Peeks at the next tag, which is either the optional extra block or has to be the
            // key-handle block.
            short tag = ByteUtil.readShortAt(data, currentIndex);
            
            /////////////////////////////////////////////////////////////////////////
            //		EXTRA OPTIONAL
            /////////////////////////////////////////////////////////////////////////
            if (tag == 10244) {
                // commandDataLength is 1 here, so these offsets are 11 and 13, the same as
                // currentIndex + 2 and currentIndex + 4.
                short dataLength = ByteUtil.readShortAt(data, commandDataLength + 10);
                command.setExtra(ByteUtil.copyBytes(data, commandDataLength + 12, dataLength));
                currentIndex += (dataLength + 4);	//DATA length + TAG(2byte) + LEN(2byte)
                // The tag is read again after the extra block, so the key-handle check below sees
                // the following block whether or not extra was present.
                tag = ByteUtil.readShortAt(data, currentIndex);
            }
            
            /////////////////////////////////////////////////////////////////////////
            //		KEY HANDLE
            /////////////////////////////////////////////////////////////////////////
            if(tag != 11785) {
            	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            	throw new StatusException(TokenTable.decode(""));
            }
            short dataLength = ByteUtil.readShortAt(data, currentIndex + 2);
            command.setKeyHandle(ByteUtil.copyBytes(data, currentIndex + 4, dataLength));
            // Skips the tag, the length and the data. With a 32-byte key handle starting at 9, the
            // offset moves to 45.
            currentIndex += (dataLength + 4);
            
            /////////////////////////////////////////////////////////////////////////
            //		APP ID
            /////////////////////////////////////////////////////////////////////////
            if (ByteUtil.readShortAt(data, currentIndex) != 10245) {
            	OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	throw new StatusException();
            }
            dataLength = ByteUtil.readShortAt(data, currentIndex + 2);
            command.setAppId(ByteUtil.copyBytes(data, currentIndex + 4, dataLength));
            currentIndex += (dataLength + 4);
            
            // Leftover bytes after the app-id block are rejected, so the app id has to be the
            // final block.
            if(currentIndex != data.length) {
            	OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	throw new StatusException(RawKeyHandle.decode(""));
            }
            
            OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            return command;
        } catch(IndexOutOfBoundsException e) {
        	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode("") + e.getMessage());
        	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
        	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            throw new StatusException(TokenTable.decode(""));
        }
    }

    /**
     * Writes the blocks in the same order parse reads them. getLength both validates and sizes the
     * buffer, so a missing status, key handle or app id throws before anything is written.
     */
    public byte[] toBytes() throws StatusException {
    	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
        try{
        	int currentIndex = 0;
        	short entireDataLength = getLength();
        	byte[] data = new byte[entireDataLength];
        	
        	/////////////////////////////////////////////////////////////////////////
            //		META
            /////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)13316, data, currentIndex);
            currentIndex += 2;
            
            // The header length leaves out its own four bytes, matching the relation parse checks.
            ByteUtil.writeShort((short)(entireDataLength - 4), data, currentIndex);
            currentIndex += 2;
            
            //////////////////////////////////////////////////////////////////////////
            //		COMMAND
            //////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)10253, data, currentIndex);
            currentIndex += 2;
            
            ByteUtil.writeShort((short)1, data, currentIndex);
            currentIndex += 2;
            
            // Auto-unboxes status; the validate call inside getLength has already ruled out null.
            data[currentIndex] = status;	// 1 byte value
            currentIndex += 1;
            
            //////////////////////////////////////////////////////////////////////////
            //		EXTRA OPTIONAL
            //////////////////////////////////////////////////////////////////////////
            if(extra != null) {
            	ByteUtil.writeShortLE((short)10244, data, currentIndex);
            	currentIndex += 2;
            	
            	ByteUtil.writeShort((short)extra.length, data, currentIndex);
    			currentIndex += 2;
    			
    			ByteUtil.copyInto(extra, data, currentIndex);
    			currentIndex += extra.length;
            }
            
            //////////////////////////////////////////////////////////////////////////
            //		KEY HANDLE
            //////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)11785, data, currentIndex);
            currentIndex += 2;
			
			ByteUtil.writeShort((short)keyHandle.length, data, currentIndex);
			currentIndex += 2;
			
			ByteUtil.copyInto(keyHandle, data, currentIndex);
			currentIndex += keyHandle.length;
			
			//////////////////////////////////////////////////////////////////////////
            //		APP ID
            //////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)10245, data, currentIndex);
            currentIndex += 2;
            
            ByteUtil.writeShort((short)appId.length, data, currentIndex);
            currentIndex += 2;
            
            ByteUtil.copyInto(appId, data, currentIndex);
            currentIndex += appId.length;
            
            // Compares the final write offset with the size from getLength; the two must count the
            // same blocks.
            if(currentIndex != data.length) {
            	OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
            	throw new StatusException(RawKeyHandle.decode(""));
            }
            
            OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
        	return(data);
        } catch(IndexOutOfBoundsException e) {
        	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode("") + e.getMessage());
        	OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
        	OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
            throw new StatusException(TokenTable.decode(""));
        }
    }

	public byte[] getExtra()
	{
		return extra;
	}

	public void setAppId( byte[] appId )
	{
		this.appId = appId;
	}

	public void setExtra( byte[] extra )
	{
		this.extra = extra;
	}

	/**
	 * Sums 9 fixed bytes for the header and status block, then 4 bytes of tag and length plus the
	 * data for each present block. With a 10-byte extra, a 32-byte key handle and a 20-byte app
	 * id: 9 + 14 + 36 + 24 = 83. The sum is kept in a short, so totals above 32767 wrap.
	 */
	public short getLength() throws StatusException 
	{
		OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
		try
		{
			// Validation has to come first because the sum below dereferences keyHandle and appId.
			this.validate();
		}
		catch( StatusException e )
		{
			OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode("") + e.getMessage());
			OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
			throw e;
		}
		
		// META header(4 bytes) + COMMAND(tag, length, 1 byte status)
		short dataLen = (short)( 4 + 5 );
		if( this.extra != null )
			dataLen += (short)( 4 + extra.length );
		dataLen += (short)( 4 + keyHandle.length );
		dataLen += (short)( 4 + appId.length );
		
		OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
		return dataLen;
	}

	/**
	 * Returns true or throws, never false. It checks status, then key handle, then app id, so the
	 * first missing field decides which exception is thrown; extra is optional and not checked.
	 */
	public boolean validate() throws StatusException 
	{
		OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
		if( this.status == null) {
			OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
			OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
			throw new StatusException(TokenTable.decode(""));
		}
			
		if( this.keyHandle == null ) {
			OnePassLogger.e(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
			OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
			throw new StatusException(RawKeyHandle.decode(""));
		}
			
		if( this.appId == null ) {
			OnePassLogger.e(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
			OnePassLogger.d(TAG, TokenTable.decode(""), RawKeyHandle.decode(""));
			throw new StatusException(TokenTable.decode(""));
		}
		
		OnePassLogger.d(TAG, RawKeyHandle.decode(""), TokenTable.decode(""));
		return true;
	}

	public Byte getStatus() 
	{
		return status;
	}

	public byte[] getKeyHandle() 
	{
		return keyHandle;
	}

	public void setStatus( Byte status ) 
	{
		this.status = status;
	}

	public void setKeyHandle( byte[] keyHandle ) 
	{
		this.keyHandle = keyHandle;
	}

	public byte[] getAppId() 
	{
		return appId;
	}
	
	@Override
	public String toString() 
	{
        // Arrays.toString renders a null array as "null", and string concatenation does the same
        // for a null status, so an incomplete command still prints.
        return RawKeyHandle.decode("")
                + status + TokenTable.decode("")
                + Arrays.toString(extra) + RawKeyHandle.decode("")
                + Arrays.toString(keyHandle) + TokenTable.decode("")
                + Arrays.toString(appId) + RawKeyHandle.decode("");
    }
}

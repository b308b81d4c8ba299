/*
 * Converts a deregister response holding one short result code to and from a 10-byte layout. The
 * layout is a four-byte header whose length field covers the remaining six bytes, then a block
 * with a 2-byte tag, a 2-byte length of 2 and the 2-byte result code. parse checks the header tag,
 * the header length against the array size, the block tag and the block length, in that order,
 * before reading the code at offset 8. toBytes refuses to run without a result code and writes the
 * same fields in the same order.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.utility.ShowMemory;

/**
 * Deregister command response
 */
public class DeregisterCmdResp {
	private static final String TAG = "DeregisterCmdResp";
	
    /**
     * Boxed so that null marks an unset code; toBytes rejects null.
     */
    private Short resultCode;

    public static DeregisterCmdResp parse(byte[] data) throws StatusException {
    	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
        try{
            DeregisterCmdResp commandResp = new DeregisterCmdResp();
            if(data == null) {
            	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	throw new StatusException();
            }
            
            /////////////////////////////////////////////////////////////////////////
            //		META
            /////////////////////////////////////////////////////////////////////////
            if(ByteUtil.readShortAt(data, 0) != 13828) {
            	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	throw new StatusException(SPassAdditionalDataContext.decode(""));
            }
            // The header length must equal the array length minus four, so a well-formed 10-byte
            // response declares 6.
            int entireDataLength = ByteUtil.readShort(data, 2);
            if((entireDataLength + 4) != data.length) {
            	OnePassLogger.e(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
            	OnePassLogger.d(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
            	throw new StatusException(ShowMemory.decode(""));
            }
            
            /////////////////////////////////////////////////////////////////////////
            //		COMMAND RESPONSE
            /////////////////////////////////////////////////////////////////////////
            if(ByteUtil.readShortAt(data, 4) != 10248) {
            	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	throw new StatusException(SPassAdditionalDataContext.decode(""));
            }
            // Requiring a block length of 2 places the result code at offsets 8 and 9.
            int commandDataLength = ByteUtil.readShort(data, 6);
            if(commandDataLength != 2) {
            	OnePassLogger.e(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
            	OnePassLogger.d(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
            	throw new StatusException(ShowMemory.decode(""));
            }
            commandResp.setResultCode(ByteUtil.readShortLE(data, 8));
            
            OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            return commandResp;
        } catch(IndexOutOfBoundsException e) {
        	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode("") + e.getMessage());
        	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
        	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            throw new StatusException(SPassAdditionalDataContext.decode(""));
        }
    }

    public byte[] toBytes() throws StatusException {
    	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
        try{
            // Checked before allocation, so an unset code throws StatusException before any bytes
            // are written.
            if(this.resultCode == null) {
            	OnePassLogger.e(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	OnePassLogger.d(TAG, SPassAdditionalDataContext.decode(""), ShowMemory.decode(""));
            	throw new StatusException(SPassAdditionalDataContext.decode(""));
            }
            
        	int currentIndex = 0;
        	// The size is fixed at 10: 4 header bytes, 4 bytes of block tag and length, and 2 code
        	// bytes.
        	byte[] data = new byte[10];
        	
        	/////////////////////////////////////////////////////////////////////////
            //		META
            /////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)13828, data, currentIndex);
            currentIndex += 2;
            
            // 6 is the 10-byte total minus the four header bytes, the same relation parse checks.
            ByteUtil.writeShort((short)6, data, currentIndex);
            currentIndex += 2;
            
            //////////////////////////////////////////////////////////////////////////
            //		COMMAND CODE
            //////////////////////////////////////////////////////////////////////////
            ByteUtil.writeShortLE((short)10248, data, currentIndex);
            currentIndex += 2;
            
            ByteUtil.writeShort((short)2, data, currentIndex);
            currentIndex += 2;
            
            // The offset is not advanced after this write, since the code fills bytes 8 and 9, the
            // end of the buffer.
            ByteUtil.writeShortAt(this.resultCode, data, currentIndex);	// short value
            
            OnePassLogger.d(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
        	return(data);
        } catch(IndexOutOfBoundsException e) {
        	OnePassLogger.e(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode("") + e.getMessage());
        	OnePassLogger.e(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
        	OnePassLogger.d(TAG, ShowMemory.decode(""), SPassAdditionalDataContext.decode(""));
            throw new StatusException(ShowMemory.decode(""));
        }
    }

	public Short getResultCode() {
		return resultCode;
	}

	public void setResultCode(Short resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toString() {
        // String concatenation prints an unset code as "null", so this never throws on a fresh
        // instance.
        return SPassAdditionalDataContext.decode("")
                + this.resultCode + ShowMemory.decode("");
    }
}

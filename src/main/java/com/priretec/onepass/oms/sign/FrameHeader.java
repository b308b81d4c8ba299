/*
 * Converts a framed byte message to and from a FrameHeader. The frame holds a 2-byte 0x280B
 * marker, a 2-byte body length, and a 13-byte fixed body of serial number, token and five
 * single-byte fields. These are followed by zero or more 6-byte RegistrationEntry records. parse
 * walks the input with a running offset, fills a new object through its setters and derives the
 * entry count from the declared length; toBytes writes the same fields back, sizing its buffer
 * from encodedLength. Bad or short input is reported as StatusException.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.Arrays;

public class FrameHeader {

   private byte code;
   private int token;
   private byte mode;
   private byte level;
   /**
    * Null when the body holds only the 13 fixed bytes; otherwise one element per 6-byte record, in
    * wire order.
    */
   private RegistrationEntry[] entries;
   private byte kind;
   private byte status;
   private int serialNumber;

   /**
    * Fields are read in the order toBytes writes them; bytes past the declared body length are
    * never read, so trailing data is ignored.
    */
   public static FrameHeader parse(byte[] data) throws StatusException {
      try {
         FrameHeader frame = new FrameHeader();
         if (data == null) {
            throw new StatusException();
         }

         int idx = 0;
         int magic = ByteUtil.readShortAt(data, idx);
         // Any other marker is rejected before the length is read.
         if (magic != 0x280B) {
            throw new StatusException();
         }
         idx += 2;

         // Counts the body only, not the marker or this length field.
         short credentialLength = ByteUtil.readShort(data, idx);
         idx += 2;

         int serialNumber = ByteUtil.readIntAt(data, idx);
         frame.setSerialNumber(serialNumber);
         idx += 4;

         int token = ByteUtil.readIntAt(data, idx);
         frame.setToken(token);
         idx += 4;

         byte kind = data[idx];
         frame.setKind(kind);
         idx += 1;

         byte level = data[idx];
         frame.setLevel(level);
         idx += 1;

         byte mode = data[idx];
         frame.setMode(mode);
         idx += 1;

         byte code = data[idx];
         frame.setCode(code);
         idx += 1;

         byte status = data[idx];
         frame.setStatus(status);
         idx += 1;

         // fixed part of the body: two ints and five single bytes
         short headerLen = 4 + 4 + 1 + 1 + 1 + 1 + 1;
         // Exactly 13 means no entries, so entries stays null rather than an empty array, matching
         // the null branch in encodedLength.
         if (credentialLength == (short) headerLen) {
            frame.setEntries(null);
            return frame;
         }

         // the rest of the body is a list of 6-byte entries
         int remaining = credentialLength - headerLen;
         // Example: a declared length of 25 leaves 12 bytes, giving two entries; 26 would leave 13
         // and be rejected.
         if (remaining % 6 != 0) {
            throw new StatusException();
         }

         int entryCount = remaining / 6;
         RegistrationEntry[] entries = new RegistrationEntry[entryCount];
         for (int i = 0; i < entryCount; i++) {
            RegistrationEntry entry = new RegistrationEntry();

            // Each entry is version, length and count, two bytes each, starting where the previous
            // entry ended.
            short version = ByteUtil.readShortLE(data, idx);
            entry.setVersion(version);
            idx += 2;

            short length = ByteUtil.readShortLE(data, idx);
            entry.setLength(length);
            idx += 2;

            short count = ByteUtil.readShortLE(data, idx);
            entry.setCount(count);
            idx += 2;

            entries[i] = entry;
         }
         frame.setEntries(entries);
         return frame;
      } catch (IndexOutOfBoundsException e) {
         throw new StatusException();
      }
   }

   public byte getLevel() {
      return this.level;
   }

   public int getToken() {
      return this.token;
   }

   public byte getCode() {
      return this.code;
   }

   /**
    * Body length without the 4-byte marker and length prefix: 13 fixed bytes plus 6 per entry, so
    * two entries give 25.
    */
   public int encodedLength() {
      if (this.entries != null) {
         return 13 + this.entries.length * 6;
      }
      return 13;
   }

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public byte getStatus() {
      return this.status;
   }

   public void setCode(byte commandCode) {
      this.code = commandCode;
   }

   public void setLevel(byte level) {
      this.level = level;
   }

   public byte getMode() {
      return this.mode;
   }

   public void setKind(byte kind) {
      this.kind = kind;
   }

   public void setToken(int token) {
      this.token = token;
   }

   public byte[] toBytes() throws StatusException {
      try {
         int bodyLen = encodedLength();
         // Adds room for the marker and length field ahead of the body, so two entries give a
         // 29-byte array.
         byte[] out = new byte[bodyLen + 4];
         int idx = 0;

         ByteUtil.writeShortLE((short) 0x280B, out, idx);
         idx += 2;

         // The value written is the body length alone, the same quantity parse compares against
         // 13.
         ByteUtil.writeShort((short) bodyLen, out, idx);
         idx += 2;

         ByteUtil.writeInt(this.serialNumber, out, idx);
         idx += 4;
         ByteUtil.writeInt(this.token, out, idx);
         idx += 4;

         out[idx] = this.kind;
         idx += 1;
         out[idx] = this.level;
         idx += 1;
         out[idx] = this.mode;
         idx += 1;
         out[idx] = this.code;
         idx += 1;
         out[idx] = this.status;
         idx += 1;

         // With null entries nothing is written here and the frame is 17 bytes.
         if (this.entries != null) {
            for (int i = 0; i < this.entries.length; i++) {
               ByteUtil.writeShortAt(this.entries[i].getVersion(), out, idx);
               idx += 2;
               ByteUtil.writeShortAt(this.entries[i].getLength(), out, idx);
               idx += 2;
               ByteUtil.writeShortAt(this.entries[i].getCount(), out, idx);
               idx += 2;
            }
         }

         return out;
      } catch (IndexOutOfBoundsException e) {
         throw new StatusException();
      }
   }

   public byte getKind() {
      return this.kind;
   }

   public RegistrationEntry[] getEntries() {
      return this.entries;
   }

   public int getSerialNumber() {
      return this.serialNumber;
   }

   public void setStatus(byte status) {
      this.status = status;
   }

   public void setEntries(RegistrationEntry[] entries) {
      this.entries = entries;
   }

   public void setSerialNumber(int serialNumber) {
      this.serialNumber = serialNumber;
   }

   @Override
   public String toString() {
      // Lists every field in header order, then the entries through Arrays.toString, which prints
      // null when there are none.
      return new StringBuilder()
                .insert(0, RawKeyHandle.decode(""))
                .append(this.serialNumber)
                .append(TextDecoder.decode("")).append(this.token)
                .append(RawKeyHandle.decode("")).append(this.kind)
                .append(TextDecoder.decode("")).append(this.level)
                .append(RawKeyHandle.decode("")).append(this.mode)
                .append(TextDecoder.decode("")).append(this.code)
                .append(RawKeyHandle.decode("")).append(this.status)
                .append(TextDecoder.decode(""))
                .append(Arrays.toString(this.entries))
                .append(RawKeyHandle.decode(""))
                .toString();
   }
}

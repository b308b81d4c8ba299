/*
 * Parses a nested tag-length-value byte message into a FidoRequestMessage and rejects malformed,
 * duplicated or misplaced elements with StatusException. Each element is a 2-byte tag, a 2-byte
 * length and that many value bytes. parse reads the root header, then parseElement sends each
 * child either to a leaf handler, which copies fields into the message, or to a group handler,
 * which recurses through parseElement with its own tag as the parent. The seenTags table is reset
 * by every parse and records which tags were accepted, so duplicates fail at once and
 * checkComplete can test the required set at the end.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.protocol.TagFlags;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;

import java.util.ArrayList;
import java.util.Hashtable;

public class TlvParser {

   /**
    * Maps each tracked tag to whether it was accepted in the current parse. Every key read
    * elsewhere is pre-seeded by resetFlags, so a lookup before resetFlags or for an unseeded tag
    * would throw a NullPointerException.
    */
   private Hashtable<Short, Boolean> seenTags;

   /**
    * Handles the group that excludes the 0x3e07 group. It fails if either group was already
    * accepted or if it is not a direct child of the root, then walks its children with 0x3e08 as
    * their parent tag and marks the message non-extended.
    */
   private int parseGroupTwo(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x3e07).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (seenTags.get((short) 0x3e08).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e01)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      // This length was already bounds-checked by readLength in parseElement before this handler
      // was chosen.
      int recSize = ByteUtil.readShort(buf, offset + 2);
      int cursor = offset + 4;
      int consumed = 0;
      // The do-while parses one child before testing anything, and stops once the summed child
      // sizes reach or pass recSize.
      do {
         int step = parseElement(msg, buf, cursor, (short) 0x3e08);
         consumed += step;
         cursor += step;
      } while (consumed < recSize);
      // Catches overshoot: with recSize 20 and children of 13 and 9 bytes, consumed is 22, so the
      // last child crossed the group boundary and is rejected.
      if (consumed != recSize)
         throw new StatusException(SPassError.decode(""));
      msg.setExtended(false);
      seenTags.put((short) 0x3e08, true);
      // Returns the group size including its 4-byte header, so the caller's cursor moves past the
      // whole group.
      return recSize + 4;
   }

   /**
    * Builds a fresh message and requires a 0x3e01 root header. It then parses root children until
    * their sizes add up to the root length and finally checks the required tags; the message is
    * returned only when every check passes.
    */
   public FidoRequestMessage parse(byte[] buf) throws StatusException {
      FidoRequestMessage msg = new FidoRequestMessage();
      int consumed = 0;
      int cursor = 0;
      // Checking for at least 4 bytes before readShortAt keeps the tag read inside the buffer; an
      // empty or 3-byte buffer fails here.
      if (buf.length < 4 || ByteUtil.readShortAt(buf, cursor) != 0x3e01)
         throw new StatusException(SPassError.decode(""));
      // Must run before any child is parsed, because every handler reads seenTags; resetting on
      // each call lets one instance parse later messages.
      resetFlags();
      // readLength also makes sure the root length fits after the header; for example, a 30-byte
      // buffer allows at most 26.
      short recSize = readLength(buf, cursor);
      cursor += 4;
      do {
         int step = parseElement(msg, buf, cursor, (short) 0x3e01);
         consumed += step;
         cursor += step;
      } while (consumed < recSize);
      // A consumed value above recSize means a child ran past the declared root length.
      if (consumed != recSize)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      checkComplete();
      return msg;
   }

   /**
    * Leaf 0x2e09 is accepted once and only when its parent is 0x3e03; its value bytes become the
    * public key.
    */
   private int parseValue(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e09).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(SPassError.decode(""));
      short dataSize = ByteUtil.readShort(buf, offset + 2);
      msg.setPublicKey(ByteUtil.copyBytes(buf, offset + 4, dataSize));
      seenTags.put((short) 0x2e09, true);
      return dataSize + 4;
   }

   // Verifies that every mandatory tag was seen and that exactly one of the two groups was present.
   private void checkComplete() throws StatusException {
      if (!seenTags.get((short) 0x3e03).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (!seenTags.get((short) 0x2e0b).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (!seenTags.get((short) 0x2e0e).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (!seenTags.get((short) 0x2e0a).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (!seenTags.get((short) 0x2e09).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (!seenTags.get((short) 0x2e0d).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (!seenTags.get((short) 0x2e0c).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (!seenTags.get((short) 0x2e06).booleanValue())
         throw new StatusException(SPassError.decode(""));
      // Exactly one of the groups 0x3e07 and 0x3e08 must appear. The group handlers already refuse
      // a second group, and this check rejects a message with neither.
      if (!seenTags.get((short) 0x3e07).booleanValue() && !seenTags.get((short) 0x3e08).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      // The 0x3e07 group requires the 0x2e05 blocks, while the 0x3e08 group must not have them.
      if (seenTags.get((short) 0x3e07).booleanValue() && !seenTags.get((short) 0x2e05).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (seenTags.get((short) 0x3e08).booleanValue() && seenTags.get((short) 0x2e05).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
   }

   /**
    * Checks the header at offset and returns its length field. At least 4 bytes must remain, and
    * the length must be non-negative and fit after the header. Example: a 30-byte buffer at offset
    * 10 leaves 20 bytes, so the length may range from 0 to 16.
    */
   private static short readLength(byte[] buf, int offset) throws StatusException {
      if (offset < 0 || buf.length - offset < 4)
         throw new StatusException(SPassError.decode(""));
      short len = ByteUtil.readShort(buf, offset + 2);
      if (len < 0 || len > buf.length - offset - 4)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      return len;
   }

   /**
    * Handles tags that have no dedicated handler. When TagFlags.hasBit8192 reports true for the
    * tag, parsing fails with the tag number in the message; otherwise the caller skips the header
    * plus skipLen bytes.
    */
   private int skipUnknown(short tag, short skipLen) throws StatusException {
      if (TagFlags.hasBit8192(tag))
         throw new StatusException(SPassError.decode("") + tag + OMSFingerPrintDesign.decode(""));
      return skipLen + 4;
   }

   /**
    * Creates a new table for each parse with all eleven tracked tags set to false, so no accepted
    * flag carries over from an earlier message.
    */
   private void resetFlags() {
      seenTags = new Hashtable<Short, Boolean>();
      seenTags.put((short) 0x3e03, false);
      seenTags.put((short) 0x2e0b, false);
      seenTags.put((short) 0x2e0e, false);
      seenTags.put((short) 0x2e0a, false);
      seenTags.put((short) 0x2e09, false);
      seenTags.put((short) 0x2e0d, false);
      seenTags.put((short) 0x2e0c, false);
      seenTags.put((short) 0x3e07, false);
      seenTags.put((short) 0x2e06, false);
      seenTags.put((short) 0x2e05, false);
      seenTags.put((short) 0x3e08, false);
   }

   /**
    * Reads one element at offset and returns the number of bytes it occupies, which callers add to
    * their cursor. expectedTag is the tag of the enclosing container (0x3e01 for the root);
    * handlers use it to reject elements in the wrong place.
    */
   private int parseElement(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag)
         throws StatusException {
      // Called only for its bounds check, which throws if the header or the declared value would
      // run past the buffer. Handlers can therefore read the length without checking it again.
      readLength(buf, offset);
      short tag = ByteUtil.readShortAt(buf, offset);
      // Leaf tags
      if (!TagFlags.hasBit4096(tag)) {
         switch (tag) {
            case 0x2e05:
               return parseRepeatedBlocks(msg, buf, offset, expectedTag);
            case 0x2e06:
               return parseOptional(msg, buf, offset, expectedTag);
            case 0x2e09:
               return parseValue(msg, buf, offset, expectedTag);
            case 0x2e0a:
               return parseChunk(msg, buf, offset, expectedTag);
            case 0x2e0b:
               return parseFixed9(msg, buf, offset, expectedTag);
            case 0x2e0c:
               return parseBlobH(msg, buf, offset, expectedTag);
            case 0x2e0d:
               return parseIntPair(msg, buf, offset, expectedTag);
            case 0x2e0e:
               return parseTriple(msg, buf, offset, expectedTag);
            default:
               return skipUnknown(tag, ByteUtil.readShort(buf, offset + 2));
         }
      }
      // Composite tags
      switch (tag) {
         case 0x3e03:
            return parseGroupOne(msg, buf, offset, expectedTag);
         case 0x3e07:
            return parseGroupThree(msg, buf, offset, expectedTag);
         case 0x3e08:
            return parseGroupTwo(msg, buf, offset, expectedTag);
         // A 0x3e11 element is rejected wherever it appears.
         case 0x3e11:
            throw new StatusException(OMSFingerPrintDesign.decode(""));
         case 0x3e12:
            // A 0x3e12 element is skipped whole without examining its content or marking it seen,
            // so it may repeat.
            return ByteUtil.readShort(buf, offset + 2) + 4;
         default:
            return skipUnknown(tag, ByteUtil.readShort(buf, offset + 2));
      }
   }

   /**
    * Collects the 0x2e05 blocks, which are accepted only inside the 0x3e07 group. Starting at the
    * first block, it keeps reading while the next 2 bytes hold the same tag. It returns the bytes
    * of the whole run, so the caller's loop skips them at once. For example, blocks with 5 and 3
    * value bytes give two arrays and a return of 16.
    */
   private int parseRepeatedBlocks(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag)
         throws StatusException {
      if (seenTags.get((short) 0x2e05).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e07)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      ArrayList<byte[]> blocks = new ArrayList<byte[]>();
      int consumed = 0;
      int cursor = offset;
      // Consecutive elements with the same tag are collected into one list.
      do {
         short dataSize = readLength(buf, cursor);
         byte[] blockData = ByteUtil.copyBytes(buf, cursor + 4, dataSize);
         consumed += dataSize + 4;
         cursor += dataSize + 4;
         blocks.add(blockData);
         // offset is reused as the lookahead position for the loop test; the 2-byte minimum keeps
         // readShortAt inside the buffer.
         offset = cursor;
      } while (buf.length - offset >= 2 && ByteUtil.readShortAt(buf, offset) == 0x2e05);
      byte[][] result = new byte[blocks.size()][];
      blocks.toArray(result);
      msg.setEntries(result);
      seenTags.put((short) 0x2e05, true);
      return consumed;
   }

   /**
    * Handles the 0x3e03 group, accepted once and directly under the root. Its children are parsed
    * with 0x3e03 as their parent, which is the only parent the six fixed leaf handlers accept.
    */
   private int parseGroupOne(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x3e03).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e01)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      int recSize = ByteUtil.readShort(buf, offset + 2);
      int cursor = offset + 4;
      int consumed = 0;
      do {
         int step = parseElement(msg, buf, cursor, (short) 0x3e03);
         consumed += step;
         cursor += step;
      } while (consumed < recSize);
      if (consumed != recSize)
         throw new StatusException(SPassError.decode(""));
      seenTags.put((short) 0x3e03, true);
      // Copies the whole group including its header; for example, recSize 40 stores 44 bytes
      // starting at the tag.
      msg.setResponse(ByteUtil.copyBytes(buf, offset, recSize + 4));
      return recSize + 4;
   }

   /**
    * Leaf 0x2e0c is accepted once under 0x3e03, and its value of any length is stored through
    * setHandle.
    */
   private int parseBlobH(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e0c).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(SPassError.decode(""));
      short dataSize = ByteUtil.readShort(buf, offset + 2);
      msg.setHandle(ByteUtil.copyBytes(buf, offset + 4, dataSize));
      seenTags.put((short) 0x2e0c, true);
      return dataSize + 4;
   }

   /**
    * Leaf 0x2e0b must have exactly 9 value bytes, which are copied as the authenticator id; it
    * returns 13.
    */
   private int parseFixed9(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e0b).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      int dataSize = ByteUtil.readShort(buf, offset + 2);
      if (dataSize != 9)
         throw new StatusException(SPassError.decode(""));
      msg.setAuthenticatorId(ByteUtil.copyBytes(buf, offset + 4, dataSize));
      seenTags.put((short) 0x2e0b, true);
      return dataSize + 4;
   }

   /**
    * Leaf 0x2e0e has a fixed 7-byte value split into four fields: 2 bytes at value offset 0, a
    * status byte at 2, then 2 bytes each at 3 and 5, with the 2-byte fields read by readShortLE.
    * It returns 11.
    */
   private int parseTriple(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e0e).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      int dataSize = ByteUtil.readShort(buf, (offset + 2));
      if (dataSize != 7)
         throw new StatusException(SPassError.decode(""));
      short ver = ByteUtil.readShortLE(buf, (offset + 4));
      msg.setVersion(ver);
      byte status = buf[offset + 6];
      msg.setStatus(status);
      short devType = ByteUtil.readShortLE(buf, (offset + 7));
      msg.setDeviceType(devType);
      short seq = ByteUtil.readShortLE(buf, (offset + 9));
      msg.setSequence(seq);
      seenTags.put((short) 0x2e0e, true);
      return dataSize + 4;
   }

   /**
    * Leaf 0x2e0a is accepted once under 0x3e03, and its value of any length is stored as the
    * signature.
    */
   private int parseChunk(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e0a).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(SPassError.decode(""));
      short dataSize = ByteUtil.readShort(buf, offset + 2);
      msg.setSignature(ByteUtil.copyBytes(buf, offset + 4, dataSize));
      seenTags.put((short) 0x2e0a, true);
      return dataSize + 4;
   }

   /**
    * Leaf 0x2e06 is the one leaf accepted under either 0x3e07 or 0x3e08. checkComplete requires
    * it, so whichever group is used must carry it.
    */
   private int parseOptional(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e06).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (expectedTag != 0x3e07 && expectedTag != 0x3e08)
         throw new StatusException(SPassError.decode(""));
      short dataSize = ByteUtil.readShort(buf, offset + 2);
      msg.setPayload(ByteUtil.copyBytes(buf, offset + 4, dataSize));
      seenTags.put((short) 0x2e06, true);
      return dataSize + 4;
   }

   /**
    * Mirrors parseGroupTwo for the 0x3e07 group. Checking both flags first keeps the two groups
    * exclusive in either order, and success marks the message extended. Only children parsed here
    * get the parent tag that parseRepeatedBlocks accepts.
    */
   private int parseGroupThree(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag)
         throws StatusException {
      if (seenTags.get((short) 0x3e08).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (seenTags.get((short) 0x3e07).booleanValue())
         throw new StatusException(SPassError.decode(""));
      if (expectedTag != 0x3e01)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      short recSize = ByteUtil.readShort(buf, offset + 2);
      int cursor = offset + 4;
      int consumed = 0;
      do {
         int step = parseElement(msg, buf, cursor, (short) 0x3e07);
         consumed += step;
         cursor += step;
      } while (consumed < recSize);
      if (consumed != recSize)
         throw new StatusException(SPassError.decode(""));
      msg.setExtended(true);
      seenTags.put((short) 0x3e07, true);
      return recSize + 4;
   }

   /**
    * Leaf 0x2e0d must hold exactly 8 bytes, read as two 4-byte ints by readIntAt. The int at value
    * offset 0 becomes the session id and the one at 4 the timeout; it returns 12.
    */
   private int parseIntPair(FidoRequestMessage msg, byte[] buf, int offset, short expectedTag) throws StatusException {
      if (seenTags.get((short) 0x2e0d).booleanValue())
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      if (expectedTag != 0x3e03)
         throw new StatusException(SPassError.decode(""));
      int dataSize = ByteUtil.readShort(buf, (offset + 2));
      if (dataSize != 8)
         throw new StatusException(OMSFingerPrintDesign.decode(""));
      int val1 = ByteUtil.readIntAt(buf, (offset + 4));
      msg.setSessionId(val1);
      int val2 = ByteUtil.readIntAt(buf, (offset + 8));
      msg.setSessionTimeout(val2);
      seenTags.put((short) 0x2e0d, true);
      return dataSize + 4;
   }

}

/*
 * Converts a sign command between a byte buffer and a set of fields. parse reads tag-length-value
 * elements in a fixed order: an outer header, a one-byte type, an optional key handle, a required
 * challenge, an optional app parameter, a required signature, an optional extra value, then zero
 * or more repeated entries. toBytes writes the same fields in the same order into a buffer sized
 * by length(), which first calls validate to require the type, challenge and signature. Malformed
 * input or a size mismatch is reported as StatusException, and sameAs compares two commands field
 * by field.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the decoded fields, with null marking an optional element that is absent; parse, length
 * and toBytes all follow that convention.
 */
public class SignCommand {
  private static final String TAG = "SignCmd";
  private byte[] challenge;
  private byte[] keyHandle;
  private byte[] extra;
  private byte[] signature;
  /**
   * Boxed so that an unset type is null, which validate rejects before toBytes unboxes it.
   */
  private Byte type;
  /**
   * One byte array per repeated trailing element, in input order, or null when none were present.
   */
  private byte[][] entries;
  private byte[] appParam;

  // Parses a tag-length-value encoded sign command; optional fields are detected by their tags.
  public static SignCommand parse(byte[] data) throws StatusException {
    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
    try {
      SignCommand cmd = new SignCommand();
      // A null buffer is rejected before any read is attempted.
      if (data == null) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException();
      }

      // The outer tag at offset 0 must equal the fixed constant; tags are compared as whole
      // shorts.
      if (ByteUtil.readShortAt(data, 0) != 13315) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException(RawKeyHandle.decodeLiteral(""));
      }

      // The outer length counts everything after the 4-byte header, so a 100-byte buffer must
      // declare 96; any extra or missing bytes fail here.
      if (ByteUtil.readShort(data, 2) + 4 != data.length) {
        OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        throw new StatusException(Request.decodeLiteral(""));
      }

      // The type element's tag must sit at offset 4, straight after the outer header.
      if (ByteUtil.readShortAt(data, 4) != 10253) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException(RawKeyHandle.decodeLiteral(""));
      }

      // Offset 6 skips the outer tag, outer length and type tag; the type element's length field
      // must be exactly 1.
      int offset = 4 + 2;
      if (ByteUtil.readShortAt(data, offset) != 1) {
        OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        throw new StatusException(Request.decodeLiteral(""));
      }

      offset += 2;
      // The type byte is at offset 8, so the next element starts at offset 9, the same 4 + 5 that
      // length() counts.
      cmd.setType(data[offset]);

      offset += 1;
      short tag = ByteUtil.readShortAt(data, offset);
      // Optional key handle. Each element is a 2-byte tag, a 2-byte length and the value, so the
      // offset moves on by length + 4.
      if (tag == 10244) {
        short length = ByteUtil.readShortAt(data, offset + 2);
        cmd.setKeyHandle(ByteUtil.copyBytes(data, offset + 4, length));
        offset += length + 4;
        tag = ByteUtil.readShortAt(data, offset);
      }

      // The challenge is required and must follow the type or key handle directly.
      if (tag != 11786) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException(RawKeyHandle.decodeLiteral(""));
      }

      short length = ByteUtil.readShortAt(data, offset + 2);
      cmd.setChallenge(ByteUtil.copyBytes(data, offset + 4, length));
      offset += length + 4;

      tag = ByteUtil.readShortAt(data, offset);
      // Optional app parameter between the challenge and the signature.
      if (tag == 10256) {
        length = ByteUtil.readShortAt(data, offset + 2);
        cmd.setAppParam(ByteUtil.copyBytes(data, offset + 4, length));
        offset += length + 4;
        tag = ByteUtil.readShortAt(data, offset);
      }

      // The signature is required in this position.
      if (tag != 10245) {
        OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        throw new StatusException(Request.decodeLiteral(""));
      }

      length = ByteUtil.readShortAt(data, offset + 2);
      cmd.setSignature(ByteUtil.copyBytes(data, offset + 4, length));
      offset += length + 4;

      // A buffer that ends right after the signature is valid; both later optional fields are set
      // to null explicitly.
      if (offset == data.length) {
        OnePassLogger.i(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        cmd.setExtra((byte[]) null);
        cmd.setEntries((byte[][]) null);
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        return cmd;
      }

      tag = ByteUtil.readShortAt(data, offset);
      // Optional extra value. If the buffer ends after it, entries stay null and parsing succeeds.
      if (tag == 10243) {
        length = ByteUtil.readShortAt(data, offset + 2);
        cmd.setExtra(ByteUtil.copyBytes(data, offset + 4, length));
        offset += length + 4;
        if (offset == data.length) {
          OnePassLogger.i(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
          cmd.setEntries((byte[][]) null);
          OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
          return cmd;
        }

        tag = ByteUtil.readShortAt(data, offset);
      }

      // Any data still left must begin with the entry tag; any other tag is rejected.
      if (tag != 10241) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException(RawKeyHandle.decodeLiteral(""));
      }

      List<byte[]> tvs = new ArrayList<>();

      // Collect consecutive entries with the same tag up to the end of the data
      do {
        // The do-while reads at least one entry, since its tag was checked above, and stops at the
        // end of the buffer or at the first different tag.
        length = ByteUtil.readShort(data, offset + 2);
        byte[] e = ArrayCopier.copyRange(data, offset + 4, length);
        tvs.add(e);
        offset += length + 4;
      } while (offset != data.length && ByteUtil.readShortAt(data, offset) == 10241);

      cmd.setEntries((byte[][]) tvs.toArray(new byte[0][]));
      // When a different tag follows the entries, the offset stops short of the end and parsing
      // fails; entries were already set on cmd, but cmd is not returned.
      if (offset != data.length) {
        OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        throw new StatusException(Request.decodeLiteral(""));
      } else {
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        return cmd;
      }
    } catch (IndexOutOfBoundsException ex) {
      OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral("") + ex.getMessage());
      OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      throw new StatusException(RawKeyHandle.decodeLiteral(""));
    }
  }

  public byte[] getChallenge() {
    return this.challenge;
  }

  public byte[] getKeyHandle() {
    return this.keyHandle;
  }

  public byte[] getExtra() {
    return this.extra;
  }

  public byte[] getSignature() {
    return this.signature;
  }

  public void setKeyHandle(byte[] keyHandle) {
    this.keyHandle = keyHandle;
  }

  public void setAppParam(byte[] appParam) {
    this.appParam = appParam;
  }

  public void setExtra(byte[] extra) {
    this.extra = extra;
  }

  /**
   * Sums each entry's length plus 2; for example, entries of 3 and 5 bytes give 12. Null entries
   * give 0, and the int total is cast to short on return.
   */
  public short getEntriesLength() {
    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
    int result = 0;
    if (this.entries != null) {
      for(int i = 0; i < this.entries.length; ++i) {
        result += this.entries[i].length + 2;
      }
    }

    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
    return (short)result;
  }

  public void setChallenge(byte[] chal) {
    this.challenge = chal;
  }

  /**
   * Computes the exact encoded size that toBytes allocates and then checks against.
   */
  public short length() throws StatusException {
    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));

    try {
      // Validation runs first so that the challenge and signature dereferences below cannot be
      // null.
      this.validate();
    } catch (StatusException ex) {
      OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral("") + ex.getMessage());
      OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      throw ex;
    }

    // Starts with 4 for the outer tag and length, then adds 5 for the type element: a 2-byte tag,
    // a 2-byte length and one byte.
    short totalLength = 4;
    totalLength = (short)(totalLength + 5);
    if (this.keyHandle != null) {
      totalLength = (short)(totalLength + (4 + this.keyHandle.length));
    }

    // With a 32-byte challenge, a 64-byte signature and no optional fields, the total is 9 + 36 +
    // 68 = 113.
    totalLength = (short)(totalLength + (4 + this.challenge.length));
    if (this.appParam != null) {
      totalLength = (short)(totalLength + (4 + this.appParam.length));
    }

    totalLength = (short)(totalLength + (4 + this.signature.length));
    if (this.extra != null) {
      totalLength = (short)(totalLength + (4 + this.extra.length));
    }

    int i;
    if (this.entries != null) {
      for(i = 0; i < this.entries.length; ++i) {
        // Each sum is cast to short, so totals above 32767 wrap around instead of growing.
        totalLength = (short)(totalLength + (4 + this.entries[i].length));
      }
    }

    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
    return totalLength;
  }

  /**
   * Returns only true; a missing type, challenge or signature is reported by exception. Optional
   * fields are not checked.
   */
  public boolean validate() throws StatusException {
    OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
    if (this.type == null) {
      OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
      OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
      throw new StatusException(Request.decodeLiteral(""));
    } else if (this.challenge == null) {
      OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      throw new StatusException(RawKeyHandle.decodeLiteral(""));
    } else if (this.signature == null) {
      OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
      OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
      throw new StatusException(Request.decodeLiteral(""));
    } else {
      OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
      return true;
    }
  }

  /**
   * Checks the key handle, type, challenge, signature, app parameter, extra value and entries in
   * that order, and returns false at the first mismatch or for a null argument.
   */
  public boolean sameAs(SignCommand o) {
    if (o == null) {
      return false;
    } else if (!ValueComparator.equalsBytes(this.keyHandle, o.getKeyHandle())) {
      return false;
    } else if (!ValueComparator.equalsByteObjects(this.type, o.getType())) {
      return false;
    } else if (!ValueComparator.equalsBytes(this.challenge, o.getChallenge())) {
      return false;
    } else if (!ValueComparator.equalsBytes(this.signature, o.getSignature())) {
      return false;
    } else if (!ValueComparator.equalsBytes(this.appParam, o.getAppParam())) {
      return false;
    } else if (!ValueComparator.equalsBytes(this.extra, o.getExtra())) {
      return false;
    } else {
      return ValueComparator.equalsByteArrays(this.entries, o.getEntries());
    }
  }

  public Byte getType() {
    return this.type;
  }

  public byte[][] getEntries() {
    return this.entries;
  }

  public byte[] getAppParam() {
    return this.appParam;
  }

  public void setType(Byte type) {
    this.type = type;
  }

  public void setEntries(byte[][] entries) {
    this.entries = entries;
  }

  public void setSignature(byte[] signature) {
    this.signature = signature;
  }

  /**
   * Serialises the fields in the order parse expects, into a buffer whose size comes from
   * length().
   */
  public byte[] toBytes() throws StatusException {
    OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));

    try {
      // length() also validates, so type, challenge and signature are non-null from here on.
      int len = this.length();
      byte[] result = new byte[len];
      int offset = 0;
      // Tags are written with writeShortLE and lengths with writeShort, each element taking 4
      // header bytes before its value.
      ByteUtil.writeShortLE((short)13315, result, offset);
      offset += 2;
      // The outer length excludes the 4-byte header, so the 113-byte example writes 109, which
      // parse checks as length + 4.
      ByteUtil.writeShort((short)(len - 4), result, offset);
      offset += 2;
      ByteUtil.writeShortLE((short)10253, result, offset);
      offset += 2;
      ByteUtil.writeShort((short)1, result, offset);
      offset += 2;
      // Unboxes the type; null was already rejected during validation.
      result[offset] = this.type;
      ++offset;
      if (this.keyHandle != null) {
        ByteUtil.writeShortLE((short)10244, result, offset);
        offset += 2;
        ByteUtil.writeShort((short)this.keyHandle.length, result, offset);
        offset += 2;
        ByteUtil.copyInto(this.keyHandle, result, offset);
        offset += this.keyHandle.length;
      }

      ByteUtil.writeShortLE((short)11786, result, offset);
      offset += 2;
      ByteUtil.writeShort((short)this.challenge.length, result, offset);
      offset += 2;
      ByteUtil.copyInto(this.challenge, result, offset);
      offset += this.challenge.length;
      if (this.appParam != null) {
        ByteUtil.writeShortLE((short)10256, result, offset);
        offset += 2;
        ByteUtil.writeShort((short)this.appParam.length, result, offset);
        offset += 2;
        ByteUtil.copyInto(this.appParam, result, offset);
        offset += this.appParam.length;
      }

      ByteUtil.writeShortLE((short)10245, result, offset);
      offset += 2;
      ByteUtil.writeShort((short)this.signature.length, result, offset);
      offset += 2;
      ByteUtil.copyInto(this.signature, result, offset);
      offset += this.signature.length;
      if (this.extra != null) {
        ByteUtil.writeShortLE((short)10243, result, offset);
        offset += 2;
        ByteUtil.writeShort((short)this.extra.length, result, offset);
        offset += 2;
        ByteUtil.copyInto(this.extra, result, offset);
        offset += this.extra.length;
      }

      // Each entry gets its own tag and length header, in array order, and parse reads these back
      // as consecutive entries.
      if (this.entries != null) {
        for(int i = 0; i < this.entries.length; ++i) {
          ByteUtil.writeShortLE((short)10241, result, offset);
          offset += 2;
          ByteUtil.writeShort((short)this.entries[i].length, result, offset);
          offset += 2;
          ByteUtil.copyInto(this.entries[i], result, offset);
          offset += this.entries[i].length;
        }
      }

      // The final offset must equal the size from length(); if the two computations disagree, an
      // exception is thrown instead of a partly filled buffer being returned.
      if (offset != len) {
        OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), Request.decodeLiteral(""));
        throw new StatusException(RawKeyHandle.decodeLiteral(""));
      } else {
        OnePassLogger.d(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
        return result;
      }
    } catch (IndexOutOfBoundsException ex) {
      OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral("") + ex.getMessage());
      OnePassLogger.e(TAG, Request.decodeLiteral(""), RawKeyHandle.decodeLiteral(""));
      throw new StatusException(Request.decodeLiteral(""));
    }
  }

  @Override
  public String toString() {
    return RawKeyHandle.decodeLiteral("") + this.type + Request.decodeLiteral("") + Arrays.toString(this.keyHandle) + RawKeyHandle.decodeLiteral("") + Arrays.toString(this.challenge) + Request.decodeLiteral("") + Arrays.toString(this.appParam) + RawKeyHandle.decodeLiteral("") + Arrays.toString(this.signature) + Request.decodeLiteral("") + Arrays.toString(this.extra) + RawKeyHandle.decodeLiteral("") + Arrays.toString(this.entries) + Request.decodeLiteral("");
  }
}

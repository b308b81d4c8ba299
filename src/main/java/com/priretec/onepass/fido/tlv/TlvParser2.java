/*
 * Validates a nested tag-length-value byte message and decodes it into a DataRecord. parse checks
 * root tag 15874 and its declared length, then calls parseElement for each child; parseElement
 * bounds-checks each header and value and dispatches on the tag to a handler, and the 15876
 * handler recurses through parseElement for its own children. Each handler rejects a repeat of its
 * tag via the shared seenTags map, rejects the wrong parent tag, stores its value and returns the
 * bytes consumed. initSeenTags must run before any handler, because handlers unbox map entries it
 * creates, and checkRequiredTags runs after the whole structure is consumed.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.protocol.TagFlags;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.asm.setup.AsmSetup;

import java.util.Hashtable;

/**
 * parse replaces seenTags on every call, so tag state from one parse does not carry into the next
 * sequential call on the same instance.
 */
public class TlvParser2 {
    // Tags already read in the current parse, so duplicates and missing tags can be detected
    private Hashtable<Short, Boolean> seenTags;

    /**
     * Accepts tag 11791 only as a direct child of the 15876 group and stores its value as the
     * public key; a 65-byte value consumes 65 + 4 = 69 bytes.
     */
    private int parseKeyBlob(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        // A second 11791 in the same message is rejected here, before any bytes are copied.
        if (this.seenTags.get(new Short((short) 11791)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15876) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            out.setPublicKey(ByteUtil.copyBytes(buf, offset + 4, valLen));
            this.seenTags.put(new Short((short) 11791), Boolean.TRUE);
            return valLen + 4;
        }
    }

    /**
     * The root header is 4 bytes, a tag and then a length; children are read until their summed
     * sizes reach that length, and every returned size includes its child's own 4-byte header.
     */
    public DataRecord parse(byte[] buf) throws StatusException {
        int total = 0;
        DataRecord out = new DataRecord();
        // Confirms the 4 header bytes exist before the tag and length are read from them.
        checkBounds(buf, 0, 4);
        if (ByteUtil.readShortAt(buf, 0) != 15874) {
            throw new StatusException(AsmSetup.decode(""));
        }
        // Reset comes after the root tag check but before any handler runs, since handlers unbox
        // entries from this map.
        initSeenTags();
        int rootLen = ByteUtil.readShort(buf, 2);
        int offset = 4;
        // The do-while runs at least once, so one child is parsed even when the declared root
        // length is 0.
        do {
            int consumed = parseElement(out, buf, offset, (short) 15874);
            total += consumed;
            offset += consumed;
        } while (total < rootLen);
        // The total overshoots when the last child ends past the declared length, e.g. rootLen 10
        // with children of 8 and 8 bytes sums to 16 and is rejected.
        if (total != rootLen) {
            throw new StatusException(SpassDesign.decode(""));
        } else {
            checkRequiredTags();
            // The mode byte from tag 11790 constrains the optional 11792 value: mode 1 forbids it,
            // mode 2 requires it, and any other mode accepts either.
            if (out.getMode() == 1 && out.getExtra() != null) {
                throw new StatusException(AsmSetup.decode(""));
            } else if (out.getMode() == 2 && out.getExtra() == null) {
                throw new StatusException(SpassDesign.decode(""));
            } else {
                return out;
            }
        }
    }

    /**
     * Every tag registered in initSeenTags except 11792 must have been seen; 11792 is the only
     * optional one.
     */
    private void checkRequiredTags() throws StatusException {
        if (!this.seenTags.get(new Short((short) 15876)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11787)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11790)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11791)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11786)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11785)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11789)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (!this.seenTags.get(new Short((short) 11782)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        }
    }

    /**
     * Tag 15876 may appear once and only directly under the root; its children are parsed with
     * group 15876, which the inner handlers require, while a nested 15876 fails the group check.
     */
    private int parseGroup(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 15876)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15874) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int total = 0;
            int valLen = ByteUtil.readShort(buf, offset + 2);
            int pos = offset + 4;
            do {
                int consumed = parseElement(out, buf, pos, (short) 15876);
                total += consumed;
                pos += consumed;
            } while (total < valLen);
            if (total != valLen) {
                throw new StatusException(SpassDesign.decode(""));
            } else {
                // The tag is marked seen only after all of its children parsed and their sizes
                // matched the declared length exactly.
                this.seenTags.put(new Short((short) 15876), Boolean.TRUE);
                int totalLen = valLen + 4;
                // The stored copy starts at the tag, so it includes the 4-byte header: a 20-byte
                // value yields a 24-byte trailer.
                out.setTrailer(ByteUtil.copyBytes(buf, offset, totalLen));
                return totalLen;
            }
        }
    }

    /**
     * An unrecognized tag is skipped by size, unless TagFlags.hasBit8192 reports true for it, in
     * which case the message is rejected with the tag in the error text.
     */
    private int skipUnknownTag(short tag, short valLen) throws StatusException {
        if (TagFlags.hasBit8192(tag)) {
            throw new StatusException(AsmSetup.decode("") + tag + SpassDesign.decode(""));
        } else {
            // Masking reads the length as unsigned 16-bit, so (short) 0xFFFF gives 65535 + 4 =
            // 65539 bytes skipped.
            return (valLen & 0xFFFF) + 4;
        }
    }

    /**
     * Comparing offset with buf.length - len avoids overflow in offset + len; with a 10-byte
     * buffer, offset 8 and len 4 gives 8 > 6, so it throws.
     */
    private static void checkBounds(byte[] buf, int offset, int len) throws StatusException {
        if (offset < 0 || len < 0 || offset > buf.length - len) {
            throw new StatusException(AsmSetup.decode(""));
        }
    }

    /**
     * Nine tags start as unseen; handlers and checkRequiredTags call booleanValue on these
     * entries, so each handled tag needs an entry here.
     */
    private void initSeenTags() {
        this.seenTags = new Hashtable<>();
        this.seenTags.put(new Short((short) 15876), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11787), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11790), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11791), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11786), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11785), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11792), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11789), Boolean.FALSE);
        this.seenTags.put(new Short((short) 11782), Boolean.FALSE);
    }

    /**
     * Accepts tag 11786 once, only inside the 15876 group, and stores its value as the key handle.
     */
    private int parseNameBlob(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11786)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15876) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            out.setKeyHandle(ByteUtil.copyBytes(buf, offset + 4, valLen));
            this.seenTags.put(new Short((short) 11786), Boolean.TRUE);
            return valLen + 4;
        }
    }

    /**
     * Accepts tag 11785 once, only inside the 15876 group, and stores its value as the
     * attestation.
     */
    private int parseDataBlob(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11785)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (group != 15876) {
            throw new StatusException(SpassDesign.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            out.setAttestation(ByteUtil.copyBytes(buf, offset + 4, valLen));
            this.seenTags.put(new Short((short) 11785), Boolean.TRUE);
            return valLen + 4;
        }
    }

    /**
     * Tag 11789 must carry exactly 4 bytes, read as one int, so each valid occurrence consumes 8
     * bytes.
     */
    private int parseIntTag(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11789)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (group != 15876) {
            throw new StatusException(SpassDesign.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            if (valLen != 4) {
                throw new StatusException(AsmSetup.decode(""));
            } else {
                out.setCount(Integer.valueOf(ByteUtil.readIntAt(buf, offset + 4)));
                this.seenTags.put(new Short((short) 11789), Boolean.TRUE);
                return valLen + 4;
            }
        }
    }

    /**
     * Tag 11790 must carry exactly 5 bytes: readShortLE at value offsets 0 and 3 gives the key
     * reference and counter, and the single byte at offset 2 gives the mode checked later in
     * parse.
     */
    private int parseTriple(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11790)).booleanValue()) {
            throw new StatusException(AsmSetup.decode(""));
        } else if (group != 15876) {
            throw new StatusException(SpassDesign.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            if (valLen != 5) {
                throw new StatusException(AsmSetup.decode(""));
            } else {
                out.setKeyRef(Short.valueOf(ByteUtil.readShortLE(buf, offset + 4)));
                out.setMode(Byte.valueOf(buf[offset + 6]));
                out.setCounter(Short.valueOf(ByteUtil.readShortLE(buf, offset + 7)));
                this.seenTags.put(new Short((short) 11790), Boolean.TRUE);
                return valLen + 4;
            }
        }
    }

    /**
     * Unlike the other value tags, 11782 must sit directly under the root, as a sibling of the
     * 15876 group.
     */
    private int parseSignature(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11782)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15874) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            out.setSignature(ByteUtil.copyBytes(buf, offset + 4, valLen));
            this.seenTags.put(new Short((short) 11782), Boolean.TRUE);
            return valLen + 4;
        }
    }

    /**
     * Both the header and the full declared value are bounds-checked here, so the handlers copy
     * and read value bytes without checks of their own.
     */
    private int parseElement(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        checkBounds(buf, offset, 4);
        short tag = ByteUtil.readShortAt(buf, offset);
        checkBounds(buf, offset + 4, ByteUtil.readShort(buf, offset + 2));
        // When hasBit4096 reports true for a tag, only 15876 is parsed; 15889 is rejected, 15890
        // is skipped, and any other such tag goes to skipUnknownTag.
        if (TagFlags.hasBit4096(tag)) {
            if (tag == 15876) {
                return parseGroup(out, buf, offset, group);
            }
            if (tag == 15889) {
                throw new StatusException(SpassDesign.decode(""));
            }
            // 15890 is skipped by its size without the hasBit8192 test that other skipped tags
            // get.
            if (tag == 15890) {
                int valLen = ByteUtil.readShort(buf, offset + 2);
                return valLen + 4;
            }
            int valLen2 = ByteUtil.readShort(buf, offset + 2);
            return skipUnknownTag(tag, (short) valLen2);
        } else if (tag == 11782) {
            return parseSignature(out, buf, offset, group);
        } else {
            if (tag == 11785) {
                return parseDataBlob(out, buf, offset, group);
            }
            if (tag == 11786) {
                return parseNameBlob(out, buf, offset, group);
            }
            if (tag == 11787) {
                return parseFixedBlob(out, buf, offset, group);
            }
            if (tag == 11789) {
                return parseIntTag(out, buf, offset, group);
            }
            if (tag == 11790) {
                return parseTriple(out, buf, offset, group);
            }
            if (tag == 11791) {
                return parseKeyBlob(out, buf, offset, group);
            }
            if (tag == 11792) {
                return parseExtra(out, buf, offset, group);
            }
            int valLen3 = ByteUtil.readShort(buf, offset + 2);
            return skipUnknownTag(tag, (short) valLen3);
        }
    }

    /**
     * Tag 11792 is optional, but it is still limited to one occurrence inside the 15876 group;
     * parse later checks it against the mode.
     */
    private int parseExtra(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11792)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15876) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            out.setExtra(ByteUtil.copyBytes(buf, offset + 4, valLen));
            this.seenTags.put(new Short((short) 11792), Boolean.TRUE);
            return valLen + 4;
        }
    }

    /**
     * Tag 11787 must carry exactly 9 bytes, stored as the uid, so it consumes 13 bytes.
     */
    private int parseFixedBlob(DataRecord out, byte[] buf, int offset, short group) throws StatusException {
        if (this.seenTags.get(new Short((short) 11787)).booleanValue()) {
            throw new StatusException(SpassDesign.decode(""));
        } else if (group != 15876) {
            throw new StatusException(AsmSetup.decode(""));
        } else {
            int valLen = ByteUtil.readShort(buf, offset + 2);
            if (valLen != 9) {
                throw new StatusException(SpassDesign.decode(""));
            } else {
                out.setUid(ByteUtil.copyBytes(buf, offset + 4, valLen));
                this.seenTags.put(new Short((short) 11787), Boolean.TRUE);
                return valLen + 4;
            }
        }
    }
}

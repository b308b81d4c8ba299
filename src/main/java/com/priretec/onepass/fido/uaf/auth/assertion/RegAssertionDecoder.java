/*
 * Decodes a registration assertion byte array, laid out as nested tag-length-value entries, into a
 * RegAssertion. decode checks the outer entry and walks its children through parseTlvEntry, which
 * reads each header and dispatches by tag to one handler. Section handlers call parseTlvEntry
 * again for their own children and pass their own tag as parentTag, so leaf handlers can insist on
 * where they appear. Each handler returns the bytes it consumed, header included, so callers can
 * advance and compare the sum against declared lengths. tagTable is reset per decode and records
 * which tags were seen, rejecting most repeats while parsing and missing required tags at the end.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.common.Tags;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.priretec.onepass.token.TokenCertificates;

import java.util.ArrayList;
import java.util.Hashtable;

public class RegAssertionDecoder {

    /**
     * Per-decode record of which tags have been parsed, shared by all handlers; because decode
     * resets it, concurrent decode calls on one instance would overwrite each other's state.
     */
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Stores the value of the entry at offset as the final challenge; it is accepted at most once
     * and only directly inside the 0x3e03 section.
     */
    private int parseAttestationBlob(final RegAssertion output, final byte[] src, int offset, final short outerTag)
            throws AuthException {
        int consumed;
        int fieldLength;

        final Short marker = (short) 0x2e0a;
        if (this.tagTable.get(marker)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (outerTag != 0x3e03) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        // Four header bytes (two for the tag, two for the length) plus the value, so a 32-byte
        // value consumes 36 bytes.
        consumed = 4 + (fieldLength = readLength(src, offset));
        final byte[] payload = TLVHelper.copyBytesRange(src, offset + 4, fieldLength);
        output.setFinalChallenge(payload);
        this.tagTable.put(marker, Boolean.TRUE);

        return consumed;
    }

    /**
     * Parses the whole array; the returned object is filled only by the handlers reached from
     * here, and any structural or completeness failure surfaces as AuthException.
     */
    public RegAssertion decode(final byte[] uafData) throws AuthException {
        final RegAssertion parsed = new RegAssertion();
        int totalConsumed = 0;

        // The outer entry must start at offset 0 with tag 0x3e01; bytes after its declared length
        // are not examined.
        final int entryTag = TLVHelper.readShortLE(uafData, 0);
        if (entryTag != 0x3e01) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        // Reset must happen before any child is parsed, since every handler consults the table for
        // duplicates.
        this.initTagTable();

        // readLength also confirms the declared outer value fits inside uafData.
        final short expectedTotal = readLength(uafData, 0);

        int position = 0;
        while (true) {
            // position counts bytes from the start of the outer value, hence the fixed 4-byte
            // offset for the outer header; children are parsed with parent 0x3e01.
            final int step = this.parseTlvEntry(parsed, uafData, 4 + position, (short) 0x3e01);
            totalConsumed += step;
            position += step;
            if (totalConsumed >= expectedTotal) {
                break;
            }
        }

        // The loop stops once the sum reaches or passes the declared length; an overshoot such as
        // children of 12 and 12 bytes against a declared 20 ends here as an error, while 12 plus 8
        // passes.
        if (totalConsumed != expectedTotal) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        // Only after all entries are read can missing required tags be detected.
        this.checkRequiredTags();
        return parsed;
    }

    /**
     * Every tag that a handler looks up must be entered here, because Hashtable.get returns null
     * for an absent key and unboxing that null in an if throws NullPointerException.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<Short, Boolean>();
        this.tagTable.put((short) 0x3e03, Boolean.FALSE);
        this.tagTable.put((short) 0x2e0b, Boolean.FALSE);
        this.tagTable.put((short) 0x2e0e, Boolean.FALSE);
        this.tagTable.put((short) 0x2e0a, Boolean.FALSE);
        this.tagTable.put((short) 0x2e09, Boolean.FALSE);
        this.tagTable.put((short) 0x2e0d, Boolean.FALSE);
        this.tagTable.put((short) 0x2e0c, Boolean.FALSE);
        this.tagTable.put((short) 0x3e07, Boolean.FALSE);
        this.tagTable.put((short) 0x2e06, Boolean.FALSE);
        this.tagTable.put((short) 0x2e05, Boolean.FALSE);
        this.tagTable.put((short) 0x3e08, Boolean.FALSE);
        this.tagTable.put((short) 0x3e12, Boolean.FALSE);
        this.tagTable.put((short) 0x2e14, Boolean.FALSE);
        this.tagTable.put((short) 0x11a4, Boolean.FALSE);
        this.tagTable.put((short) 0x01a5, Boolean.FALSE);
    }

    /**
     * Parses the 0x3e07 section, which may appear once, only directly under 0x3e01, and never
     * together with 0x3e08; its children see 0x3e07 as their parent.
     */
    private int parseConstructedSection(final RegAssertion dest, final byte[] data, final int pos,
                                        final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x3e08)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (this.tagTable.get((short) 0x3e07)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e01) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        // The loop runs at least once, so even a section declared with length zero parses one
        // child and then fails the equality check below.
        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x3e07);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        // Records which of the two mutually exclusive sections was present; parseAlternateSection
        // sets the opposite value.
        dest.setAttestationBasicFull(true);
        this.tagTable.put((short) 0x3e07, Boolean.TRUE);

        return 4 + length;
    }

    /**
     * Skips an entry whose tag no handler recognises by returning its full size, unless
     * Tags.isCritical reports the tag, in which case the tag's numeric value is put into the
     * exception message.
     */
    private int skipUnknownTag(final short tag, short chunkSize) throws AuthException {
        if (Tags.isCritical(tag)) {
            throw new AuthException(new StringBuilder().insert(0, TokenCertificates.xorDecode(""))
                    .append((int) tag).append(ObjectCheck.xorDecode(""))
                    .toString());
        }
        return 4 + chunkSize;
    }

    /**
     * Reads the two length bytes after the tag and checks that both the 4-byte header and the
     * value lie inside data; for example, pos 10 with length 6 needs data.length of at least 20.
     * Negative lengths, possible because the value is a signed short, are rejected.
     */
    private static short readLength(final byte[] data, final int pos) throws AuthException {
        if (pos < 0 || pos + 4 > data.length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        final short length = TLVHelper.readShortFrom(data, pos + 2);
        if (length < 0 || pos + 4 + (int) length > data.length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        return length;
    }

    /**
     * Runs after parsing and requires the once-only tags 0x3e03, 0x2e0b, 0x2e0e, 0x2e0a, 0x2e09,
     * 0x2e0d, 0x2e0c and 0x2e06 to have been seen.
     */
    private void checkRequiredTags() throws AuthException {
        if (!this.tagTable.get((short) 0x3e03)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e0b)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e0e)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e0a)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e09)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e0d)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e0c)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (!this.tagTable.get((short) 0x2e06)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        // At least one of the two alternative sections must be present; the section handlers
        // already stop both from appearing.
        if (!this.tagTable.get((short) 0x3e07) && !this.tagTable.get((short) 0x3e08)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        // The 0x3e07 section requires the certificate run collected by parseRepeatedBlobs.
        if (this.tagTable.get((short) 0x3e07) && !this.tagTable.get((short) 0x2e05)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        // With the 0x3e08 section no certificates may be present.
        if (this.tagTable.get((short) 0x3e08) && this.tagTable.get((short) 0x2e05)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
    }

    /**
     * Parses the 0x3e03 section once, only directly under 0x3e01, with its children seeing 0x3e03
     * as parent, and then keeps the raw bytes of the whole entry.
     */
    private int parseNestedGroup15875(final RegAssertion dest, final byte[] data, final int pos,
                                      final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x3e03)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e01) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x3e03);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        this.tagTable.put((short) 0x3e03, Boolean.TRUE);

        final int totalLength = 4 + length;
        // The copy starts at the tag, not the value, so a section with length 100 stores 104 bytes
        // including its header.
        dest.setKRD(TLVHelper.copyBytesRange(data, pos, totalLength));

        return totalLength;
    }

    /**
     * Reads the 0x2e0d entry, allowed once and only inside 0x3e03, whose value must be exactly 8
     * bytes holding two ints.
     */
    private int parseIntPair(final RegAssertion dest, final byte[] data, final int pos,
                             final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e0d)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (parentTag != 0x3e03) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        final short fieldSize = readLength(data, pos);
        if (fieldSize != 8) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        // The first four value bytes become the sign counter and the next four the registration
        // counter.
        final int firstValue = TLVHelper.readIntLEAt(data, pos + 4);
        dest.setSignCounter(firstValue);
        final int secondValue = TLVHelper.readIntLEAt(data, pos + 8);
        dest.setRegCounter(secondValue);
        this.tagTable.put((short) 0x2e0d, Boolean.TRUE);

        return 4 + fieldSize;
    }

    /**
     * Reads the 0x2e0b entry, allowed once and only inside 0x3e03, whose value must be exactly 9
     * bytes, stored as the AAID.
     */
    private int parseNineByteField(final RegAssertion dest, final byte[] data, final int pos,
                                   final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e0b)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e03) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short size = readLength(data, pos);
        if (size != 9) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        final byte[] value = TLVHelper.copyBytesRange(data, pos + 4, size);
        dest.setAAID(value);
        this.tagTable.put((short) 0x2e0b, Boolean.TRUE);

        return 4 + size;
    }

    /**
     * Parses the 0x11a4 section once; there is no parent check, so it is accepted at any nesting
     * level, and its children see 0x11a4 as parent.
     */
    private int parseNestedList4516(final RegAssertion dest, final byte[] data, final int pos,
                                    final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x11a4)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x11a4);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        this.tagTable.put((short) 0x11a4, Boolean.TRUE);
        return 4 + length;
    }

    /**
     * Collects a run of consecutive 0x2e05 entries inside 0x3e07 into one certificate array,
     * accepted once per decode; the returned count spans the whole run so the caller's loop skips
     * past all of it, for example 304 plus 504 gives 808 for values of 300 and 500 bytes.
     */
    private int parseRepeatedBlobs(final RegAssertion dest, final byte[] data, int pos,
                                   final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e05)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e07) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final ArrayList<byte[]> collected = new ArrayList<>();
        int totalConsumed = 0;
        int blobCount = 0;

        // Consecutive entries with the same tag are collected into one array
        while (true) {
            final short blobSize = readLength(data, pos);
            final byte[] blob = TLVHelper.copyBytesRange(data, pos + 4, blobSize);
            ++blobCount;
            collected.add(blob);
            totalConsumed += 4 + (int) blobSize;
            pos += 4 + (int) blobSize;

            // The run ends at the end of the whole array or when the next entry has a different
            // tag; the enclosing section's length is only compared afterwards by the caller's
            // loop.
            if (pos == data.length) {
                break;
            }
            if (TLVHelper.readShortLE(data, pos) != 0x2e05) {
                break;
            }
        }

        final byte[][] outArray = new byte[blobCount][];
        collected.toArray(outArray);
        dest.setCertificates(outArray);
        this.tagTable.put((short) 0x2e05, Boolean.TRUE);

        return totalConsumed;
    }

    /**
     * Reads a 0x01a5 entry, accepted only inside 0x11a4.
     */
    private int parseOnceBlob(final RegAssertion dest, final byte[] data, final int pos,
                              final short parentTag) throws AuthException {
        if (parentTag != (short) 0x11a4) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short fieldSize = readLength(data, pos);
        final byte[] value = TLVHelper.copyBytesRange(data, pos + 4, fieldSize);

        final Short marker = (short) 0x01a5;
        // Only the first such entry is stored as the bio id; later ones are consumed without error
        // and without changing it.
        if (!this.tagTable.get(marker)) {
            dest.setBioId(value);
            this.tagTable.put(marker, Boolean.TRUE);
        }

        return 4 + fieldSize;
    }

    /**
     * Parses the 0x3e12 section once at any nesting level, with its children seeing 0x3e12 as
     * parent.
     */
    private int parseNestedSet15890(final RegAssertion dest, final byte[] data, final int pos,
                                    final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x3e12)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x3e12);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        this.tagTable.put((short) 0x3e12, Boolean.TRUE);
        return 4 + length;
    }

    /**
     * Reads the 0x2e06 entry, allowed once and inside either alternative section, and stores it as
     * the signature.
     */
    private int parseOptionalBlob(final RegAssertion dest, final byte[] data, final int pos,
                                  final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e06)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e07 && parentTag != 0x3e08) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short size = readLength(data, pos);
        final byte[] value = TLVHelper.copyBytesRange(data, pos + 4, size);
        dest.setSignature(value);
        this.tagTable.put((short) 0x2e06, Boolean.TRUE);

        return 4 + size;
    }

    /**
     * Parses the 0x3e08 section, the alternative to 0x3e07: once, only directly under 0x3e01, and
     * never alongside 0x3e07.
     */
    private int parseAlternateSection(final RegAssertion dest, final byte[] data, final int pos,
                                      final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x3e07)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (this.tagTable.get((short) 0x3e08)) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (parentTag != 0x3e01) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x3e08);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        dest.setAttestationBasicFull(false);
        this.tagTable.put((short) 0x3e08, Boolean.TRUE);

        return 4 + length;
    }

    /**
     * Treats 0x2e14 as a nested section, once, at any nesting level, even though parseTlvEntry
     * reaches it through the non-composite branch.
     */
    private int parseNestedGroup11796(final RegAssertion dest, final byte[] data, final int pos,
                                      final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e14)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        final short length = readLength(data, pos);
        int absolutePos = pos + 4;
        int totalParsed = 0;

        while (true) {
            final int consumed = this.parseTlvEntry(dest, data, absolutePos, (short) 0x2e14);
            totalParsed += consumed;
            absolutePos += consumed;
            if (totalParsed >= (int) length) {
                break;
            }
        }

        if (totalParsed != (int) length) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        this.tagTable.put((short) 0x2e14, Boolean.TRUE);
        return 4 + length;
    }

    // Dispatches one TLV entry by its tag; unknown tags are skipped unless critical
    private int parseTlvEntry(final RegAssertion dest, final byte[] data, final int pos,
                              final short parentTag) throws AuthException {
        // readLength runs first so that the header bytes are bounds-checked before the tag is read
        // from them.
        final short entryLength = readLength(data, pos);
        final short tag = TLVHelper.readShortLE(data, pos);
        // Tags are split into two switches by Tags.isComposite; a tag reaching the wrong switch
        // falls to skipUnknownTag.
        if (!Tags.isComposite(tag)) {
            switch (tag) {
                // 0x01a4 and 0x2e13 are consumed without being stored or recorded, so they may
                // repeat.
                case 0x01a4:
                    return 4 + entryLength;
                case 0x01a5:
                    return this.parseOnceBlob(dest, data, pos, parentTag);
                case 0x2e05:
                    return this.parseRepeatedBlobs(dest, data, pos, parentTag);
                case 0x2e06:
                    return this.parseOptionalBlob(dest, data, pos, parentTag);
                case 0x2e13:
                    return 4 + entryLength;
                case 0x2e14:
                    return this.parseNestedGroup11796(dest, data, pos, parentTag);
                case 0x2e09:
                    return this.parseSimpleField(dest, data, pos, parentTag);
                case 0x2e0a:
                    return this.parseAttestationBlob(dest, data, pos, parentTag);
                case 0x2e0b:
                    return this.parseNineByteField(dest, data, pos, parentTag);
                case 0x2e0c:
                    return this.parseBytesField(dest, data, pos, parentTag);
                case 0x2e0d:
                    return this.parseIntPair(dest, data, pos, parentTag);
                case 0x2e0e:
                    return this.parseFixedRecord(dest, data, pos, parentTag);
                default:
                    return this.skipUnknownTag(tag, entryLength);
            }
        }
        switch (tag) {
            case 0x11a4:
                return this.parseNestedList4516(dest, data, pos, parentTag);
            case 0x3e03:
                return this.parseNestedGroup15875(dest, data, pos, parentTag);
            case 0x3e07:
                return this.parseConstructedSection(dest, data, pos, parentTag);
            case 0x3e08:
                return this.parseAlternateSection(dest, data, pos, parentTag);
            // 0x3e11 is always rejected, wherever it appears.
            case 0x3e11:
                throw new AuthException(ObjectCheck.xorDecode(""));
            case 0x3e12:
                return this.parseNestedSet15890(dest, data, pos, parentTag);
            default:
                return this.skipUnknownTag(tag, entryLength);
        }
    }

    /**
     * Reads the 0x2e0e entry, allowed once and only inside 0x3e03, whose value must be exactly 7
     * bytes.
     */
    private int parseFixedRecord(final RegAssertion dest, final byte[] data, final int pos,
                                 final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e0e)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e03) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short size = readLength(data, pos);
        if (size != 7) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }

        // Value layout: a two-byte version at value offset 0, a one-byte mode at 2, then two-byte
        // algorithm codes at 3 and 5, which uses all 7 bytes.
        final short version = TLVHelper.readShortAt(data, pos + 4);
        dest.setAuthenticatorVersion(version);
        final byte mode = data[pos + 6];
        dest.setAuthenticationMode(mode);
        final short sigAlg = TLVHelper.readShortAt(data, pos + 7);
        dest.setSignatureAlgAndEncoding(sigAlg);
        final short pubAlg = TLVHelper.readShortAt(data, pos + 9);
        dest.setPublicKeyAlgAndEncoding(pubAlg);
        this.tagTable.put((short) 0x2e0e, Boolean.TRUE);

        return 4 + size;
    }

    /**
     * Reads the 0x2e0c entry, allowed once and only inside 0x3e03, and stores its value of any
     * length as the public key.
     */
    private int parseBytesField(final RegAssertion dest, final byte[] data, final int pos,
                                final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e0c)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e03) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short size = readLength(data, pos);
        final byte[] value = TLVHelper.copyBytesRange(data, pos + 4, size);
        dest.setPublicKey(value);
        this.tagTable.put((short) 0x2e0c, Boolean.TRUE);

        return 4 + size;
    }

    /**
     * Reads the 0x2e09 entry, allowed once and only inside 0x3e03, and stores its value of any
     * length as the key id.
     */
    private int parseSimpleField(final RegAssertion dest, final byte[] data, final int pos,
                                 final short parentTag) throws AuthException {
        if (this.tagTable.get((short) 0x2e09)) {
            throw new AuthException(ObjectCheck.xorDecode(""));
        }
        if (parentTag != 0x3e03) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        final short size = readLength(data, pos);
        final byte[] value = TLVHelper.copyBytesRange(data, pos + 4, size);
        dest.setKeyId(value);
        this.tagTable.put((short) 0x2e09, Boolean.TRUE);

        return 4 + size;
    }
}

/*
 * Decodes a binary assertion laid out as nested TLV records into an AuthAssertion. Each record is
 * a two-byte tag, a two-byte length and that many content bytes. decode checks the outer tag 15874
 * and walks its children through parseTag, which sends each tag to one parser; container parsers
 * call parseTag again for their own children and pass their own tag as the enclosing context.
 * Every parser returns the bytes it consumed, content length plus four, and its caller advances by
 * that amount. A per-decode tag table, reset by initTagTable, rejects repeated fields and lets
 * checkRequiredTags confirm that the mandatory fields appeared.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.common.Tags;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

import java.util.Hashtable;

/**
 * The tag table is instance state that each decode call replaces at its start, so decodes that
 * share one instance also share that table.
 */
public class AuthAssertionDecoder {
    // Tags already seen while decoding the current assertion
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Accepts tag 11790 once, and only when its immediate parent is 15876, with exactly five
     * content bytes: a two-byte version at offset+4, a mode byte at offset+6 and a two-byte
     * algorithm value at offset+7. The five content bytes plus the four header bytes give the
     * returned 9.
     */
    private int parseAssertionInfo(AuthAssertion authAssertion, byte[] data, int offset, short inside) throws AuthException {
        if (this.tagTable.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (inside != 15876) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        int assertionInfoLen = TLVHelper.readShortFrom(data, offset +2);
        if (assertionInfoLen != 5) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        authAssertion.setAuthenticatorVersion(Short.valueOf(TLVHelper.readShortAt(data, offset +4)));
        authAssertion.setAuthenticationMode(Byte.valueOf(data[offset +6]));
        authAssertion.setSignatureAlgAndEncoding(Short.valueOf(TLVHelper.readShortAt(data, offset +7)));
        this.tagTable.put((short) 11790, true);
        return assertionInfoLen +4;
    }

    /**
     * Bounds-checks the outer record at offset 0, requires tag 15874 and parses its children with
     * 15874 as their context. After the loop the consumed total must equal the declared content
     * length, the required tags must be present, and the authentication mode is checked against
     * whether tag 11792 was seen.
     */
    public AuthAssertion decode(byte[] b) throws AuthException {
        AuthAssertion authAssertion = new AuthAssertion();
        short n = 0;
        checkTLVBounds(b, n);
        short authAssertionTag = TLVHelper.readShortLE(b, n);
        if (authAssertionTag != 15874) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        // The table must be reset before any parser runs, because every parser reads its flag with
        // get(...).booleanValue(). Without the reset the table is null on a first call, and on
        // later calls flags left over from the previous decode would reject fields as repeats.
        this.initTagTable();

        int totalParsed =0;
        short authAssertionContentLen = TLVHelper.readShortFrom(b, n+ 2);
        int offset = n + 4;

        // The do-while parses at least one child, so an outer record with content length 0 is
        // rejected. Either the bounds check on the following bytes fails, or the child consumes at
        // least four bytes and the total can no longer equal zero.
        do {
            int tagLen = this.parseTag(authAssertion, b, offset, (short) 15874);
            totalParsed += tagLen;
            offset += tagLen;
        } while (totalParsed < authAssertionContentLen);

        // A child that runs past the declared end makes the total larger than the length. For
        // example, a length of 20 with children of 13 and 9 bytes gives a total of 22, which fails
        // here.
        if (totalParsed !=  authAssertionContentLen) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }

        this.checkRequiredTags();

        // Mode 1 forbids the 11792 field and mode 2 requires it. Any other mode value skips this
        // check.
        if (authAssertion.getAuthenticationMode() == 1 && authAssertion.getTrContentHash() != null) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (authAssertion.getAuthenticationMode() == 2 && authAssertion.getTrContentHash() == null) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        return authAssertion;
    }

    /**
     * Registers the 13 tracked tags as not yet seen. Tags 420 and 11795 are absent because their
     * parseTag cases skip them without reading the table.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<>();
        this.tagTable.put((short) 15876, false);
        this.tagTable.put((short) 11787, false);
        this.tagTable.put((short) 11790, false);
        this.tagTable.put((short) 11791, false);
        this.tagTable.put((short) 11786, false);
        this.tagTable.put((short) 11785, false);
        this.tagTable.put((short) 11792, false);
        this.tagTable.put((short) 11789, false);
        this.tagTable.put((short) 11782, false);
        this.tagTable.put((short) 15890, false);
        this.tagTable.put((short) 11796, false);
        this.tagTable.put((short) 4516, false);
        this.tagTable.put((short) 421, false);
    }

    /**
     * Accepts container 11796 once, whatever its parent, and parses its children with 11796 as
     * their context. Children whose parsers demand 15876, 15874 or 4516 as their parent are
     * therefore rejected inside it. The flag is set only after the children parse, and the return
     * is the checked total plus the four header bytes.
     */
    private int parseNestedTags(AuthAssertion authAssertion, byte[] b, int n, short tag) throws AuthException {
        if (this.tagTable.get((short)11796).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b,n+2);
        int i= n+4;

        int k=0;
        do {
            int l = this.parseTag(authAssertion,b,i,(short) 11796);
            k+=l;
            i+=l;
        } while (k < len);

        if (k != len) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        tagTable.put((short) 11796, true);

        return k+4;
    }
    /**
     * An unrecognised tag is skipped by returning its full size, len plus four. If Tags.isCritical
     * reports the tag, decoding stops instead, and the tag number is placed in the exception
     * message.
     */
    private int skipUnknownTag(short tag, short len) throws AuthException {
        if (Tags.isCritical(tag)) {
            throw new AuthException(new StringBuilder().insert(0, UAFMessage.decodeXorString("")).append(tag).append(MetadataTOCPayload.decodeString("")).toString());
        }

        return len+4;
    }

    /**
     * Requires eight tags: 15876, 11787, 11790, 11791, 11786, 11785, 11789 and 11782. Tags 11792,
     * 15890, 11796, 4516 and 421 are optional. The check runs only after the whole outer record is
     * parsed, so the order of the fields does not matter.
     */
    private void checkRequiredTags() throws AuthException {
        if (!this.tagTable.get((short)  15876).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        if (!this.tagTable.get((short)  11787).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (!this.tagTable.get((short)  11790).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        if (!this.tagTable.get((short)  11791).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        if ( !this.tagTable.get( (short) 11786).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }

        if ( !this.tagTable.get( (short) 11785).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        if ( !this.tagTable.get( (short) 11789).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }

        if ( !this.tagTable.get( (short) 11782).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
    }

    /**
     * Accepts tag 11791 once, and only directly inside 15876. Its content, of any length the
     * bounds check allows, is copied through setAuthnrNonce.
     */
    private int parseBinaryField(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11791).booleanValue()) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        if (inside != 15876) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        short authAssertionContentLen = TLVHelper.readShortFrom(b, offset +2);
        authAssertion.setAuthnrNonce(TLVHelper.copyBytesRange(b, offset +4, authAssertionContentLen));
        this.tagTable.put((short) 11791,true);

        return authAssertionContentLen+4;
    }

    /**
     * Accepts container 4516 once; its inside argument is not checked. Its children get 4516 as
     * their context, and that is the only context in which parseOptionalData accepts tag 421.
     */
    private int parseExtensionList(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get((short) 4516).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }

        int len = TLVHelper.readShortFrom(b, offset +2);
        int i = offset +4;

        int k=0;
        do {
            int l = this.parseTag(authAssertion,b,i,(short) 4516);
            k+=l;
            i+=l;
        } while (k < len);

        if (k != len) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        tagTable.put((short) 4516, true);

        return k+4;
    }

    /**
     * Tag 11787 must appear once, directly inside 15876, with exactly nine content bytes, which
     * are copied through setAAID. The record therefore spans 13 bytes.
     */
    private int parseDataHash(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11787).booleanValue()) {
            throw new AuthException( UAFMessage.decodeXorString(""));
        }
        if (inside != 15876) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b, offset+2);
        if (len != 9) {
            throw new AuthException( UAFMessage.decodeXorString(""));
        }
        authAssertion.setAAID(TLVHelper.copyBytesRange(b, offset+4, len));
        this.tagTable.put((short) 11787, true);
        return len+4;
    }

    /**
     * Tag 11789 must appear once, directly inside 15876, with exactly four content bytes. These
     * are read as one int by readIntLEAt at offset+4, and the method returns 8.
     */
    private int parseCounter(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11789).booleanValue()) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        if (inside != 15876) {
            throw new AuthException( UAFMessage.decodeXorString(""));
        }

        short len = TLVHelper.readShortFrom(b, offset +2);
        if (len != 4) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }

        authAssertion.setSignCounter(TLVHelper.readIntLEAt(b, offset +4));
        this.tagTable.put(Short.valueOf((short)11789), true);
        return len +4;
    }

    /**
     * Tag 421 is accepted only as a child of 4516. Unlike the other field parsers this one does
     * not reject repeats; it still consumes their bytes.
     */
    private int parseOptionalData(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (inside != 4516) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b, offset+2);
        byte[] value = TLVHelper.copyBytesRange(b, offset+4, len);

        // only the first occurrence is kept
        if (!this.tagTable.get( (short) 421).booleanValue()) {
            authAssertion.setBioId(value);
            this.tagTable.put((short) 421, true);
        }

        return len+4;
    }

    /**
     * Accepts container 15890 once and parses its children with 15890 as their context. Once the
     * equality check passes, len plus four equals the consumed total plus four.
     */
    private int parseNestedList(AuthAssertion authAssertion, byte[] b,int i, short inside) throws AuthException {
        if (this.tagTable.get( (short) 15890).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b,i+2);
        int k = i+4;

        int l=0;
        do  {
            int m=this.parseTag(authAssertion,b,k,(short) 15890);
            l+=m;
            k+=m;
        } while (l < len);

        if (l != len) {
            throw new AuthException( UAFMessage.decodeXorString(""));
        }
        this.tagTable.put( (short) 15890, true);

        return len+4;
    }

    /**
     * Accepts tag 11786 once, and only directly inside 15876. Its content, of any length, is
     * copied through setFinalChallenge.
     */
    private int parseKeyId(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11786).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (inside != 15876) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b, offset +2);

        authAssertion.setFinalChallenge(TLVHelper.copyBytesRange(b, offset +4, len));
        this.tagTable.put((short) 11786, true);

        return len +4;
    }

    /**
     * Accepts container 15876 once, and only directly inside 15874. It is the context that most
     * field parsers require. Its duplicate flag is set only after all its children have parsed
     * successfully.
     */
    private int parseAssertionHeader(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 15876).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (inside != 15874) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }
        int len = TLVHelper.readShortFrom(b,offset+2);
        int i = offset+4;

        int k=0;
        do {
            int l = this.parseTag(authAssertion, b, i, (short) 15876);
            k+=l;
            i+=l;
        } while (k < len);

        if (k != len) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        this.tagTable.put( (short) 15876, true);
        // keep the whole TLV, header included
        authAssertion.setSignedData(TLVHelper.copyBytesRange(b, offset, len+4));

        return len+4;
    }

    /**
     * Accepts tag 11785 once, and only directly inside 15876. Its content is copied through
     * setKeyId.
     */
    private int parseUserIdentity(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11785).booleanValue()) {
            throw new AuthException(MetadataTOCPayload.decodeString(""));
        }

        if (inside != 15876) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        short contentLen = TLVHelper.readShortFrom(b, offset + 2);
        authAssertion.setKeyId(TLVHelper.copyBytesRange(b, offset +4, contentLen));
        this.tagTable.put((short) 11785, true);

        return contentLen +4;
    }

    /**
     * Accepts tag 11792 once, and only directly inside 15876, and copies it through
     * setTrContentHash. decode checks whether this field is present against the authentication
     * mode.
     */
    private int parseSignature(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11792).booleanValue()) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        if (inside != 15876) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        int contentLen = TLVHelper.readShortFrom(b, offset+2);
        authAssertion.setTrContentHash(TLVHelper.copyBytesRange(b, offset +4, contentLen));
        this.tagTable.put( (short) 11792, true);
        return contentLen +4;
    }
    /**
     * Checks the header and the content against the end of the whole array before any field is
     * read. A length is a short and can be negative, and a negative length is rejected. Example:
     * in a 20-byte array, offset 16 passes the header test because 16 ≤ 20 − 4, and the length
     * read there must then be 0; offset 8 allows lengths up to 8.
     */
    private static void checkTLVBounds(byte[] b, int offset) throws AuthException {
        if (offset < 0 || offset > b.length - 4) {
            throw new AuthException("Invalid TLV offset");
        }
        int len = TLVHelper.readShortFrom(b, offset + 2);
        if (len < 0 || len > b.length - offset - 4) {
            throw new AuthException("Invalid TLV length");
        }
    }

    /**
     * Checks bounds, reads the tag and routes it: tags for which Tags.isComposite is false go to
     * the field switch, the rest to the container switch. Tags 420 and 11795 are skipped by size,
     * with no context or duplicate check. Tag 15889 is rejected outright, and any other unlisted
     * tag goes to skipUnknownTag.
     */
    private int parseTag(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        checkTLVBounds(b, offset);
        short tag = TLVHelper.readShortLE(b, offset);
        if (!Tags.isComposite(tag)) {
           switch (tag) {
               case 420:
                   return TLVHelper.readShortFrom(b,offset+2) +4;
               case 421:
                   return parseOptionalData(authAssertion, b, offset, inside);
               case 11782:
                   return parseSignedData(authAssertion,b,offset,inside);
               case 11785:
                   return parseUserIdentity(authAssertion, b,offset,inside);
               case 11786:
                   return parseKeyId(authAssertion,b,offset,inside);
               case 11787:
                   return parseDataHash(authAssertion, b,offset,inside);
               case 11789:
                   return  parseCounter(authAssertion, b, offset, inside);
               case 11790:
                   return parseAssertionInfo(authAssertion, b, offset, inside);
               case 11791:
                   return parseBinaryField(authAssertion, b, offset, inside);
               case 11792:
                   return parseSignature(authAssertion, b, offset, inside);
               case 11795:
                   return TLVHelper.readShortFrom(b,offset+2) +4;

               case 11796:
                   return parseNestedTags(authAssertion, b, offset, inside);
           }
           return skipUnknownTag(tag, TLVHelper.readShortFrom(b, offset + 2));
       }

        switch (tag) {
            case 4516:
                return parseExtensionList(authAssertion, b, offset, inside);
            case 15876:
                return parseAssertionHeader(authAssertion, b, offset, inside);
            case 15889:
                throw new AuthException(MetadataTOCPayload.decodeString(""));
            case 15890:
                return parseNestedList(authAssertion, b, offset,inside);
            default:
                return  skipUnknownTag(tag, TLVHelper.readShortFrom(b, offset + 2));
        }
   }

    /**
     * Tag 11782 sits beside 15876 directly inside 15874, not within it. It is accepted once and
     * copied through setSignature.
     */
    private int parseSignedData(AuthAssertion authAssertion, byte[] b, int offset, short inside) throws AuthException {
        if (this.tagTable.get( (short) 11782).booleanValue()) {
            throw new AuthException( MetadataTOCPayload.decodeString(""));
        }
        if (inside != 15874) {
            throw new AuthException(UAFMessage.decodeXorString(""));
        }
        short contentLen = TLVHelper.readShortFrom(b, offset +2);
        authAssertion.setSignature(TLVHelper.copyBytesRange(b, offset +4, contentLen));
        this.tagTable.put( (short) 11782, true);
        return contentLen+4;
    }
}

/*
 * Carries image header values (dimensions, bit depth, colour type, compression, filter and
 * interlace bytes) plus a palette of ShortVector3 entries, and round-trips them through
 * pretty-printed Gson JSON. Getters and setters expose each field without validation.
 */
package com.priretec.onepass.fido.common;

import com.priretec.onepass.fido.crypto.SignatureValidator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

import java.util.Arrays;

public class DisplayPNGCharacteristicsDescriptor {
    private int width;
    private int height;
    /**
     * The byte fields are signed in Java: a stored value of (byte) 200 reads back and prints as
     * -56, so callers wanting 0..255 must mask with 0xFF.
     */
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;
    /**
     * Palette with one ShortVector3 per entry. It stays null unless set or present in the JSON,
     * and the getter hands out this array itself, so changes made through it show in this object.
     */
    private ShortVector3[] plte;

    public DisplayPNGCharacteristicsDescriptor() {
    }

    /**
     * Null or empty input gives null. Malformed JSON becomes a plain Exception with a fixed
     * message, and the parser error is not attached.
     */
    public static DisplayPNGCharacteristicsDescriptor fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<DisplayPNGCharacteristicsDescriptor>fromJson(s, DisplayPNGCharacteristicsDescriptor.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(SignatureValidator.decodeString(""));
        }
    }

    public byte getFilter() {
        return this.filter;
    }

    public byte getCompression() {
        return this.compression;
    }

    public byte getInterlace() {
        return this.interlace;
    }

    public byte getBitDepth() {
        return this.bitDepth;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public int getHeight() {
        return this.height;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public byte getColorType() {
        return this.colorType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ShortVector3[] getPlte() {
        return this.plte;
    }

    public int getWidth() {
        return this.width;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPlte(ShortVector3[] plte) {
        this.plte = plte;
    }

    /**
     * Primitive fields are always written, as zero when unset, while a null palette is omitted.
     */
    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    /**
     * Arrays.toString prints a null palette as null and otherwise lists each entry through
     * ShortVector3.toString inside brackets.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.insert(0, OMSFingerPrintDesign.decodeString(""));
        result.append(this.width);
        result.append(SignatureValidator.decodeString(""));
        result.append(this.height);
        result.append(OMSFingerPrintDesign.decodeString(""));
        result.append(this.bitDepth);
        result.append(SignatureValidator.decodeString(""));
        result.append(this.colorType);
        result.append(OMSFingerPrintDesign.decodeString(""));
        result.append(this.compression);
        result.append(SignatureValidator.decodeString(""));
        result.append(this.filter);
        result.append(OMSFingerPrintDesign.decodeString(""));
        result.append(this.interlace);
        result.append(SignatureValidator.decodeString(""));
        result.append(Arrays.toString(this.plte));
        result.append(OMSFingerPrintDesign.decodeString(""));
        return result.toString();
    }
}

/*
 * Holds a protocol version as major and minor numbers, defaulting to 1.0. validate rejects a
 * version with either part missing (208009) and applies a further value check (208012).
 * isBaseVersion and matches compare versions by both parts. JSON goes through a pretty-printing
 * Gson instance.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.google.gson.GsonBuilder;

public class Version implements UAFObject {
    /**
     * Boxed types let validate tell a missing part, held as null, apart from zero.
     */
    private Short major;
    private Short minor;

    @Override
    public String toJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public void fromJson(String json) {
        Version p = new GsonBuilder().setPrettyPrinting().create().fromJson(json, this.getClass());
        this.major = p.getMajor();
        this.minor = p.getMinor();
    }

    @Override
    public void validate() throws InvalidException {
        if (major == null || minor == null) {
            throw new InvalidException(208009, RpContext.decodeXorString(""));
        }
        if (major != 1 && minor != 0)
            throw new InvalidException(208012, ErrorCode.xorDecode(""));
    }

    public Version() {
        super();
        major = 1;
        minor = 0;
    }

    public short getMinor() {
        return minor;
    }

    public short getMajor() {
        return major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public Version(int major, int minor) {
        super();
        // The cast keeps only the low 16 bits, so new Version(65537, 0) has major 1.
        this.major = (short) major;
        this.minor = (short) minor;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public static boolean isBaseVersion(Version ver) {
        // True only for exactly 1.0.
        if (ver.major == 1 && ver.getMinor() == 0)
            return true;

        return false;
    }

    public boolean matches(Version ver) {
        // Both parts must be equal; the first part that differs returns false.
        if (major != ver.getMajor())
            return false;
        if (minor != ver.getMinor())
            return false;

        return true;
    }

}

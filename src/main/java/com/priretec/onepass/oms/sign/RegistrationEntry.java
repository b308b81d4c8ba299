/*
 * Holds three short values, version, length and count, with getters, setters and a toString that
 * joins them with decoded label strings; the no-argument constructor leaves all three at 0.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;

public class RegistrationEntry {

    private short version;
    private short length;

    public short getCount() {
        return count;
    }

    public short getLength() {
        return length;
    }

    public short getVersion() {
        return version;
    }

    private short count;

    public RegistrationEntry() {
    }

    /**
     * Stores the arguments as given with no range checks, so negative shorts are kept unchanged.
     */
    public RegistrationEntry(short version, short length, short count) {
        this.version = version;
        this.length = length;
        this.count = count;
    }

    public void setCount(short count) {
        this.count = count;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return GetRegistrationsOut.decode("") + version + SPassAdditionalDataContext.decodeString("") + length + GetRegistrationsOut.decode("") + count + SPassAdditionalDataContext.decodeString("");
    }
}

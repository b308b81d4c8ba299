/*
 * Carries a name, three flags, a title and a size as mutable public fields. equals and hashCode
 * cover all six fields, so equal items hash alike, and toString places the values between
 * separators from CryptoUtils and BigInt.
 */
package config;

import V2.h;

import crypto2.BigInt;
import crypto2.CryptoUtils;

public final class Item {

    public String name;
    public boolean visible;
    public boolean locked;
    public boolean ready;
    public String title;
    public int size;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Item)) return false;
        Item item = (Item) o;
        return h.a(name, item.name)
                && visible == item.visible
                && locked == item.locked
                && ready == item.ready
                && h.a(title, item.title)
                && size == item.size;
    }

    @Override
    public final int hashCode() {
        // A null name or title adds 0. The fields are public and mutable, so changing one after
        // storing the item in a hash-based collection changes its hash and can hide it from
        // lookup.
        int result = name != null ? name.hashCode() : 0;
        result = result * 31 + (visible ? 1 : 0);
        result = result * 31 + (locked ? 1 : 0);
        result = result * 31 + (ready ? 1 : 0);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + Integer.hashCode(size);
        return result;
    }

    @Override
    public final String toString() {
        return CryptoUtils.decodeItemText("") + name
                + BigInt.decode("") + visible
                + CryptoUtils.decodeItemText("") + locked
                + BigInt.decode("") + ready
                + CryptoUtils.decodeItemText("") + title
                + BigInt.decode("") + size + CryptoUtils.decodeItemText("");
    }
}

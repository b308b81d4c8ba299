/*
 * Writes and reads keyed, length-prefixed fields in a Parcel within start and end offsets. Each
 * field that h opens starts with a length int and a key int; the length is written as 0 and filled
 * in when the next field opens. e scans forward from pos over these headers until it finds the
 * wanted key or passes it. a builds a nested reader over the same parcel and the same three offset
 * tables, starting at the current data position.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import m.OffsetTable;

public final class ParcelReader extends BytesEncoder {
    public final Parcel data;
    public final SparseIntArray keyIndex;
    public final String prefix;
    public final int end;
    public final int start;
    public int pos;
    public int currentKey;
    public int lastKey;

    public ParcelReader(final Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new OffsetTable(), new OffsetTable(), new OffsetTable());
    }

    public ParcelReader(final Parcel parcel, final int i, final int i2, final String str, final OffsetTable offsetTable, final OffsetTable offsetTable2, final OffsetTable offsetTable3) {
        super(offsetTable, offsetTable2, offsetTable3);
        this.keyIndex = new SparseIntArray();
        // -1 means no field is open yet and no key has been read.
        this.currentKey = -1;
        this.lastKey = -1;
        this.data = parcel;
        this.start = i;
        this.end = i2;
        this.pos = i;
        this.prefix = str;
    }

    @Override
    public final ParcelReader a() {
        final Parcel parcel = this.data;
        final int iDataPosition = parcel.dataPosition();
        int pos = this.pos;
        // If nothing has been read yet (pos still equals start), the nested reader runs to this
        // reader's end, and otherwise it stops at pos; e.g. start 0, pos 0 and end 200 give 200.
        if (pos == this.start) {
            pos = this.end;
        }
        return new ParcelReader(parcel, iDataPosition, pos, org.spongycastle.math.ec.a_2.e(new StringBuilder(), this.prefix, "  "), this.a, this.b, this.c);
    }

    @Override
    public final boolean e(final int i) {
        while (true) {
            int length = this.pos;
            if (length >= this.end) {
                break;
            }

            final int result = this.lastKey;

            if (result == i) {
                return true;
            }

            // Keys are compared as decimal strings, so the scan stops once the last key read sorts
            // after i; e.g. lastKey 10 against i 9 compares "10" with "9", which is less, so the
            // scan goes on.
            if (String.valueOf(result).compareTo(String.valueOf(i)) > 0) {
                return false;
            }
            length = this.pos;
            final Parcel parcel = this.data;
            // Each header is read at pos, and the stored length counts from the length int itself,
            // so pos lands on the next header.
            parcel.setDataPosition(length);
            final int length2 = parcel.readInt();
            this.lastKey = parcel.readInt();
            this.pos += length2;
        }
        return this.lastKey == i;
    }

    @Override
    public final void h(final int i) {
        // Before field i opens, the open field's placeholder gets its full size: a header at
        // offset 40 with the data position now at 72 stores 32.
        if (this.currentKey >= 0) {
            SparseIntArray sparseIntArray = this.keyIndex;
            int iIndexOfKey = sparseIntArray.get(this.currentKey);
            Parcel parcel = this.data;
            int iDataPosition = parcel.dataPosition();
            parcel.setDataPosition(iIndexOfKey);
            parcel.writeInt(iDataPosition - iIndexOfKey);
            parcel.setDataPosition(iDataPosition);
        }
        this.currentKey = i;
        SparseIntArray sparseIntArray2 = this.keyIndex;
		Parcel parcel2 = this.data;
        // The header offset is stored under key i so that the next call can fill it in; a repeated
        // key replaces the earlier offset.
        sparseIntArray2.put(i, parcel2.dataPosition());
        parcel2.writeInt(0);
        parcel2.writeInt(i);
    }
}

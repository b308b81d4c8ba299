/*
 * Lists the column names for a table of image header values keyed by aaid and seq, and reads each
 * value from the current row of an Android Cursor. Width, height and seq are read as ints. Bit
 * depth, color type, compression, filter and interlace are each stored as a blob, and only its
 * first byte is returned. The table name and a label come from decode helpers in
 * RegistrationPacket and LocalFailCountContext, both called with EMPTY.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.sign.RegistrationPacket;

public class ImageHeaderColumns {
    public static final String EMPTY = "";

    public static final String AAID = "aaid";

    public static final String SEQ = "seq";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String BIT_DEPTH = "bitdepth";

    public static final String COLOR_TYPE = "colortype";

    public static final String COMPRESSION = "compression";

    public static final String FILTER = "filter";

    public static final String INTERLACE = "interlace";

    public static String getTableName() {
        return RegistrationPacket.decode(EMPTY);
    }

    public static String getLabel() {
        return LocalFailCountContext.decode(EMPTY);
    }

    public static byte[] getAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(AAID));
    }

    public static int getSeq(Cursor c) {
        return c.getInt(c.getColumnIndex(SEQ));
    }

    public static int getWidth(Cursor c) {
        return c.getInt(c.getColumnIndex(WIDTH));
    }

    public static int getHeight(Cursor c) {
        return c.getInt(c.getColumnIndex(HEIGHT));
    }

    public static byte getBitDepth(Cursor c) {
        // Only byte 0 of the blob is returned. An empty blob throws ArrayIndexOutOfBoundsException
        // and a null blob throws NullPointerException, and the same holds for the four byte
        // getters below.
        return c.getBlob(c.getColumnIndex(BIT_DEPTH))[0];
    }

    public static byte getColorType(Cursor c) {
        return c.getBlob(c.getColumnIndex(COLOR_TYPE))[0];
    }

    public static byte getCompression(Cursor c) {
        return c.getBlob(c.getColumnIndex(COMPRESSION))[0];
    }

    public static byte getFilter(Cursor c) {
        return c.getBlob(c.getColumnIndex(FILTER))[0];
    }

    public static byte getInterlace(Cursor c) {
        return c.getBlob(c.getColumnIndex(INTERLACE))[0];
    }
}

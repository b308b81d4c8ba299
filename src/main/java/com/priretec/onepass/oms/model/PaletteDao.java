/*
 * Static helpers for reading one row of the pallettetbl table from an android Cursor by column
 * name. They also return two decoded key strings. Nothing is cached, and every call decodes or
 * looks up again.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;

public class PaletteDao {

		public static final String TABLE_NAME = "pallettetbl";
		public static final String COLUMN_SEQ = "seq";
		public static final String COLUMN_AAID = "aaid";
		public static final String COLUMN_TYPE = "";
		public static final String COLUMN_STATE = "";
		public static final String COLUMN_FLAG = "";

		public static String getLocalFailCountKey() {
			return LocalFailCountContext.decode("");
		}

		public static String getRegisterKey() {
			return RegisterIn.decodeString("");
		}

		/**
		 * getColumnIndex resolves the name on every call, so the cursor must contain that column
		 * and be positioned on a row before any reader is used.
		 */
		public static byte[] readAaid(Cursor c) {
			return c.getBlob(c.getColumnIndex(COLUMN_AAID));
		}

		public static int readSeq(Cursor c) {
			return c.getInt(c.getColumnIndex(COLUMN_SEQ));
		}

		public static short readType(Cursor c) {
			return c.getShort(c.getColumnIndex(COLUMN_TYPE));
		}

		public static short readState(Cursor c) {
			return c.getShort(c.getColumnIndex(COLUMN_STATE));
		}

		public static short readFlag(Cursor c) {
			return c.getShort(c.getColumnIndex(COLUMN_FLAG));
		}
}

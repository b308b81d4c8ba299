/*
 * Stores operation data as rows of one SQLite table, in the file onepass2_token.db at version 1.
 * Each public method follows the same path: it rejects null or empty input with a logged early
 * return, then opens a database handle, runs one statement, and closes the handle before
 * returning. insertOpInfo writes six fields as one row. getValue, updateValue and deleteByKey find
 * rows by a key passed as a bound selection argument, and deleteAll empties the table. The methods
 * share no state except tableName, errorCode and the database file that the helper opens.
 */
package com.priretec.onepass.token;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

/**
 * Operation information database helper class
 * 
 */
public class OpInfoDbHelper extends SQLiteOpenHelper {
	/**
	 * Tag passed to every logger call in this class.
	 */
	private static final String TAG = "OPSQLiteOpenHandler";
	private static final String DATABASE_NAME = "onepass2_token.db";
	/**
	 * SQLiteOpenHelper calls onCreate only when the file does not exist yet, and calls onUpgrade
	 * only when this number is raised above the stored version.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Spliced into every SQL string and passed to insert, update and delete. onCreate runs once
	 * per database file, so the table it creates keeps the name that was in use at that moment.
	 */
	private String tableName = "t_opinfo";
	/**
	 * Returned by deleteByKey, updateValue and insertOpInfo when they reject input. The field is
	 * static and not final, so any assignment to it changes what all three methods return.
	 */
	public static int errorCode = 206028;
	
	/**
	 * Uses the fixed file name and version, and a null cursor factory so the default cursors are
	 * used.
	 */
	public OpInfoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Lets the caller choose the file name and schema version, and logs both values.
	 */
	public OpInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		OnePassLogger.d(TAG, "OPSQLiteOpenHandler", DisplayPNGCharacteristicsDescriptors.d(""));
		OnePassLogger.i(TAG, "OPSQLiteOpenHandler", DisplayPNGCharacteristicsDescriptors.d("")+name);
		OnePassLogger.i(TAG, "OPSQLiteOpenHandler", DisplayPNGCharacteristicsDescriptors.d("")+version);
		OnePassLogger.d(TAG, "OPSQLiteOpenHandler", DisplayPNGCharacteristicsDescriptors.d(""));
	}

	/**
	 * Runs one statement built from two fragments around tableName, once, when SQLiteOpenHelper
	 * first creates the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		db.execSQL(DisplayPNGCharacteristicsDescriptors.d("") + tableName +
				DisplayPNGCharacteristicsDescriptors.d(""));
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
	}

	/**
	 * Empty, so raising the version keeps the existing table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/**
	 * <pre>
	 * 설   명: Operation information DB에서 key에 해당되는 데이터를 가져온다.
	 * </pre>
	 * @param key Key
	 * @return 해당 key에 해당되는 데이터를 반환한다. 
	 */
	public String getValue(String key){
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d("")+key);
		String value = "";
		// A null or empty key returns "" without opening the database.
		if(key == null || key.equals("")){
			OnePassLogger.w(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return value;
		}
		
		SQLiteDatabase db = getReadableDatabase();
		// The key is bound as the only selection argument rather than spliced into the SQL text.
		Cursor cursor = db.rawQuery(DisplayPNGCharacteristicsDescriptors.d("") + tableName
				+ DisplayPNGCharacteristicsDescriptors.d(""), new String[]{key});
		if(cursor == null) {
			OnePassLogger.w(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return value;
		}
		
		String result = "";
		// Keeps column 0 of the last row read. For example, rows "a" then "b" give "b", and no
		// rows leave result as "". A SQL NULL in column 0 makes result null, and the check below
		// then passes null through.
		while (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		
		// All rows are read before the cursor and handle are closed. The next call reopens the
		// database through the helper.
		cursor.close();
		db.close();
		// 값자체가 "null" 문자열인 경우 빈 문자열로 반환한다.
		value = !"null".equals(result) ? result : value;

		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		return value;
	}
	
	/**
	 * <pre>
	 * 설   명: Operation information DB에서 key에 해당되는 데이터를 지운다.
	 * </pre>
	 * @param key 해당 key
	 * @return 지운 행의 수를, key가 비어 있으면 errorCode를 반환한다.
	 */
	public int deleteByKey(String key) {
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d("")+key);
		// Stays errorCode unless the delete runs. On that path it becomes the delete count, which
		// is 0 when no row matches.
		int retCode = errorCode;
		if(key == null || key.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return retCode;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(tableName, DisplayPNGCharacteristicsDescriptors.d(""), new String[]{key});		
		db.close();
		
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		return retCode = count;
	}
	
	/**
	 * <pre>
	 * 설   명: Operation information DB에서 모든 정보를 지운다.(정보 초기화)
	 * </pre>
	 * @return  지운 행의 수를, DB를 열 수 없으면 0을 반환한다.
	 */
	public int deleteAll() {
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		
		SQLiteDatabase db = getWritableDatabase();
		if(db == null) {
			OnePassLogger.w(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return 0;
		}

		// With no where clause and no arguments, the delete covers every row of tableName, and the
		// method returns whatever delete reports.
		int count = db.delete(tableName, null, null);
		db.close();
		
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		return count;
	}
	
	/**
	 * <pre>
	 * 설   명: Operation information DB에서 key에 해당되는 데이터를 갱신한다.
	 * </pre>
	 * @param key 해당 key
	 * @param value 새 값
	 * @return  갱신한 행의 수를, key나 value가 비어 있으면 errorCode를 반환한다.
	 */
	public int updateValue(String key, String value) {
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		int retCode = errorCode;
		// The key is checked before the value, and either check failing returns errorCode before
		// the database is touched.
		if(key == null || key.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return retCode;
		}
		
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d("")+key);
		
		// An empty value is rejected, so this method cannot blank a value. A stored string "null"
		// is accepted here, but getValue later returns it as "".
		if(value == null || value.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return retCode;
		}
		
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d("")+value);
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), value);
		// Sets one column on the rows matching key and returns how many changed. A missing key
		// gives 0, and no row is inserted.
		int count = db.update(tableName, values, DisplayPNGCharacteristicsDescriptors.d(""), new String[]{key});
		values.clear();
		db.close();
		
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		return retCode = count;
	}

	/**
	 * <pre>
	 * 설   명: Operation information DB에 데이터 항목을 삽입한다.
	 * </pre>
	 * @param authId Auth id
	 * @param fcId FC id
	 * @param asId AS id
	 * @param asAddress AS address
	 * @param authCode Auth code
	 * @param attestationCertificate Attestation certificate
	 * @return 삽입한 행의 id를, 값이 비어 있으면 errorCode를 반환한다.
	 */
	public long insertOpInfo(String authId
			, String fcId
			, String asId
			, String asAddress
			, String authCode
			, String attestationCertificate) {
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		// errorCode widened to long. It is replaced only by the row id from insert.
		long no = errorCode;
		// Fields are checked in parameter order. The first empty one returns errorCode, and no row
		// is written.
		if(authId == null || authId.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}
		
		if(fcId == null || fcId.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}

		if(asId == null || asId.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}

		if(asAddress == null || asAddress.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}

		if(authCode == null || authCode.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}

		if(attestationCertificate == null || attestationCertificate.equals("")){
			OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
			return no;
		}

		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+authId);
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+fcId);
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+asId);
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+asAddress);
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+authCode);
		OnePassLogger.i(TAG, DisplayPNGCharacteristicsDescriptors.d(""),DisplayPNGCharacteristicsDescriptors.d("")+attestationCertificate);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), authId);
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), fcId);
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), asId);
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), asAddress);
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), authCode);
		values.put(DisplayPNGCharacteristicsDescriptors.d(""), attestationCertificate);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. Callers can
		// therefore see errorCode, -1, or a row id.
		no = db.insert(tableName, null, values);
		values.clear();
		db.close();
		
		OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptors.d(""), DisplayPNGCharacteristicsDescriptors.d(""));
		return no;
	}
		
}

/*
 * Defines the SQLite database file name and version, the single table and its column keys, and the
 * default sort order that mDBProvider builds all its queries from. The provider gets each
 * connection through getWritableDatabase on this helper and closes it again after the call. The
 * create, upgrade and downgrade hooks change nothing, so queries only work on a database file that
 * already holds the table.
 */
package com.zensarel.itrack.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class mDBHelper extends SQLiteOpenHelper {
	
	public static int DATABASE_VERSION = 1;
	public static String DATABASE_NAME = "db.db";
    public static String AUTHORITY = "com.zensarel.itrack";
    
    public static String TABLE_favours = "A";
    
    public static String favours_id = "A";
    public static String favours_sn = "B";
    public static String favours_kcode = "C";
    public static String favours_name = "D";
    public static String favours_address = "E";
    public static String favours_notes = "F";
    public static String favours_isalert = "G";
    public static String favours_isusual = "H";
    public static String favours_category = "I";
    public static String favours_province = "J";
    public static String favours_city = "K";
    public static String favours_createtime = "L";
    public static String favours_lasttime = "M";
    
    public static String favours_latitude = "N";
    public static String favours_longitude = "O";
    public static String favours_istopset = "P";
    
    public static String favours_latitudeX = "Q";
    public static String favours_longitudeX = "R";
    
    /**
     * Column set requested by every provider query; reads look each value up by name through
     * getColumnIndex, so the order here does not affect them.
     */
    public static String[] db_columns = {
    	mDBHelper.favours_id,
    	mDBHelper.favours_sn,
    	mDBHelper.favours_kcode,
    	mDBHelper.favours_name,
    	mDBHelper.favours_address,
    	mDBHelper.favours_notes,
    	mDBHelper.favours_isalert,
    	mDBHelper.favours_isusual,
    	mDBHelper.favours_category,
    	mDBHelper.favours_province,
    	mDBHelper.favours_city,
    	mDBHelper.favours_createtime,
    	mDBHelper.favours_lasttime,
    	mDBHelper.favours_latitude,
    	mDBHelper.favours_longitude,
    	mDBHelper.favours_istopset,
    	mDBHelper.favours_latitudeX,
    	mDBHelper.favours_longitudeX,
    };
    /**
     * Pinned rows come first, then the newest createtime, then name, province and city in
     * ascending order; two unpinned rows with equal createtime fall back to alphabetical name.
     */
    public static String favours_DEFAULT_SORT_ORDER = mDBHelper.favours_istopset + " desc , " + mDBHelper.favours_createtime + " desc, " + mDBHelper.favours_name+ ", " + mDBHelper.favours_province+ ", " + mDBHelper.favours_city;
    
	public mDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public mDBHelper(Context context, String databasename,
			SQLiteDatabase.CursorFactory cursorFactory, int databaseversion) {
		super(context, databasename, cursorFactory, databaseversion);
	}

	/**
	 * Creates no table, so the schema has to come with the database file itself.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A change of DATABASE_VERSION leaves stored rows and schema as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

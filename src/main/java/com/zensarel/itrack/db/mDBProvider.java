/*
 * Reads and writes saved points in the table defined by mDBHelper, turning cursor rows into
 * PoiClass records. Every public method is synchronized on the provider, opens the database
 * through the helper and closes it before returning. List queries set selection, sort and limit in
 * SQL, then filter rows in Java by a search key or a bounding box, and by the application's
 * isvalidKcode check. Writes are keyed by kcode: the InsertOrUpdate methods call isExistKcode
 * first, which also stores the found name in a field that updatePOIaddname reads. Failed list
 * reads return null, while failed writes are printed and dropped.
 */
package com.zensarel.itrack.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensarel.itrack.mApplication;

import java.util.ArrayList;
import java.util.List;

public class mDBProvider {
	/**
	 * Page selectors for getPOIArrayList(int, String); PAGE_NORMAL and any unknown value apply no
	 * selection and keep the default order.
	 */
	public static final int PAGE_NORMAL = 0;
	public static final int PAGE_USUAL = 1;
	public static final int PAGE_ALERT = 2;
	public static final int PAGE_HISTORY = 3;
	
	private mDBHelper mToDoDB = null;
	private mApplication mApp = null;
	/**
	 * Name of the row found by the last isExistKcode call, or null after a miss; updatePOIaddname
	 * reads it.
	 */
	private String name = null;
	
	public mDBProvider(mApplication mA, mDBHelper mDB) {
		this.mToDoDB = mDB;
		this.mApp = mA;
	}
	
	/**
	 * 获取所有轨迹点数据
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList() {
		return getPOIArrayList(null, null, null, mDBHelper.favours_DEFAULT_SORT_ORDER, null);
	}
	/**
	 * 获取不同类别的轨迹点数据
	 * @param page
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(int page) {
		return getPOIArrayList(page, null);
	}
	/**
	 * 获取对应类别中包含指定关键字符串的轨迹点数据
	 * @param page
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(int page, String searchkey) {
		String mSelection = null;
		String[] mSelectionArgs = null;
		String mSortOrder = mDBHelper.favours_DEFAULT_SORT_ORDER;
		String mLimit = null;
		switch (page) {
		case PAGE_USUAL:
			// Keeps only rows whose flag is stored as 1, the form a true flag takes when written
			// through ContentValues.
			mSelection = mDBHelper.favours_isusual + " = ? ";
			mSelectionArgs = new String[] {"1"};
			break;
		case PAGE_ALERT:
			mSelection = mDBHelper.favours_isalert + " = ? ";
			mSelectionArgs = new String[] {"1"};
			break;
		case PAGE_HISTORY:
			// In SQL, != against '' is not true for NULL, so rows with no lasttime are dropped
			// along with rows whose lasttime is empty.
			mSelection = mDBHelper.favours_lasttime + " != ? ";
			mSelectionArgs = new String[] {""};
			// Most recently used first, with the default order breaking ties.
			mSortOrder = mDBHelper.favours_lasttime + " DESC, " + mDBHelper.favours_DEFAULT_SORT_ORDER;
			// The limit of 30 applies in SQL before the search-key and kcode filters, so the
			// returned list can hold fewer than 30 even when more rows match.
			mLimit = "30";
			break;
		default:
			break;
		}
		return getPOIArrayList(searchkey, mSelection, mSelectionArgs, mSortOrder, mLimit);
	}
	
	/**
	 * 获取包含指定关键字符串的轨迹点数据
	 * @param searchkey
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(String searchkey) {
		// No sort order is given, so rows come back in whatever order SQLite returns them.
		return getPOIArrayList(searchkey, null, null, null, null);
	}
	/**
	 * 按查询条件获取轨迹点数据，并按关键字符串过滤
	 * 出错时返回null
	 * @param searchkey
	 * @param mSelection
	 * @param mSelectionArgs
	 * @param mSortOrder
	 * @param mLimit
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(String searchkey, String mSelection, String[] mSelectionArgs, String mSortOrder, String mLimit) {
		ArrayList<PoiClass> results = new ArrayList<PoiClass>();
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							mSelection, 
							mSelectionArgs, 
							null, 
							null, 
							mSortOrder,
							mLimit);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			boolean mShowit = false;
			while (!cursor.isAfterLast()) {
				mShowit = false;
				// Searchable fields are joined with '{}' and the text starts with one, so an
				// ordinary key is found at index 2 or later, which is why the test below uses > 0;
				// name 'Park' gives '{}Park{}...' and key 'Park' is found at index 2. The
				// separators also keep a key from matching across two neighbouring fields unless
				// it contains '{}' itself.
				String mString = "{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_name)) +
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_kcode)) +
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_notes)) +
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category)) +
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province)) + 
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city)) + 
						"{}" +
						cursor.getString(cursor.getColumnIndex(mDBHelper.favours_address)) + 
						"{}";
				// A null or empty key keeps every row the SQL returned.
				if ((searchkey == null) || (searchkey.equals(""))) {
					mShowit = true;
				} else if ((mString.indexOf(searchkey) > 0)) {
					mShowit = true;
				}
				if (mShowit) {
					PoiClass mP = new PoiClass();
					mP.kcode = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_kcode));
					mP.sn = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_sn));
					mP.name = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_name));
					mP.address = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_address));
					mP.notes = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_notes));
					mP.isalert = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isalert)) != 0;
					mP.istopset = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_istopset)) != 0;
					mP.isusual = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isusual)) != 0;
					mP.category = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category));
					mP.province = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province));
					mP.city = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city));
					mP.createtime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_createtime));
					mP.lasttime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_lasttime));
					
					mP.latitude = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_latitude));
					mP.longitude = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_longitude));
					mP.latitudeX = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_latitudeX));
					mP.longitudeX = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_longitudeX));
					
					// Rows whose kcode isvalidKcode rejects are left out, even when they match the
					// search key.
					if (mApp.mMapOfSet.isvalidKcode(mP.kcode)) {
						results.add(mP);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			results = null;
		}
		return results;
	}
	
	/**
	 * 获取指定距离范围内的轨迹点数据（不限是否开启了提醒）
	 * @param latitude
	 * @param longitude
	 * @param distance
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(double latitude, double longitude, double distance) {
		// Passing true keeps every row in range whatever its isalert flag.
		return getPOIArrayList(latitude, longitude, distance, true);
	}
	/**
	 * 获取指定距离范围内的轨迹点数据
	 * gpsalert为false时只返回开启了提醒的轨迹点
	 * @param latitude
	 * @param longitude
	 * @param distance
	 * @param gpsalert
	 * @return
	 */
	synchronized public ArrayList<PoiClass> getPOIArrayList(double latitude, double longitude, double distance, Boolean gpsalert) {
		// Converts metres to degrees of latitude at about 111 km per degree; 1000 m gives dd ≈
		// 0.00901.
		final double dd = distance / 111E3D;
		// Longitude half-width, taken from dd divided by the cosine of the given latitude (in
		// degrees). abs keeps it positive.
		double dd2 = Math.abs(dd / Math.cos(Math.toRadians(latitude)));
		
		ArrayList<PoiClass> results = new ArrayList<PoiClass>();
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			// Reads the whole table unsorted; the range test runs on each row below.
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							null, 
							null, 
							null, 
							null, 
							null,
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PoiClass mP = new PoiClass();
				mP.latitude = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_latitude));
				mP.longitude = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_longitude));
				mP.latitudeX = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_latitudeX));
				mP.longitudeX = cursor.getDouble(cursor.getColumnIndex(mDBHelper.favours_longitudeX));
				mP.kcode = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_kcode));
				mP.sn = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_sn));
				mP.name = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_name));
				mP.address = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_address));
				mP.notes = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_notes));
				mP.isalert = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isalert)) != 0;
				mP.istopset = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_istopset)) != 0;
				mP.isusual = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isusual)) != 0;
				mP.category = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category));
				mP.province = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province));
				mP.city = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city));
				mP.createtime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_createtime));
				mP.lasttime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_lasttime));
				
				// 坐标为0时使用备用坐标
				double lat2 = 0;
				double lon2 = 0;
				// The fallback is chosen separately for each axis, so one row can combine a
				// primary latitude with a fallback longitude.
				if (mP.latitude == 0) {
					lat2 = mP.latitudeX;
				} else {
					lat2 = mP.latitude;
				}
				if (mP.longitude == 0) {
					lon2 = mP.longitudeX;
				} else {
					lon2 = mP.longitude;
				}
				// The box reaches three half-widths on each side, with strict bounds. With 1000 m
				// at latitude 60, cos is 0.5 and dd2 ≈ 0.01802, so a row passes within about
				// 0.0270 degrees of latitude and 0.0541 degrees of longitude of the given point.
				Boolean isok = (lat2>(latitude-dd*3))
						&&(lat2<(latitude+dd*3))
						&&(lon2>(longitude-dd2*3))
						&&(lon2<(longitude+dd2*3));
					
				// A row must pass both the kcode check and the box before the alert rule below is
				// applied.
				if (mApp.mMapOfSet.isvalidKcode(mP.kcode) && isok) {
					if (gpsalert) {
						results.add(mP);
					} else if (mP.isalert) {
						results.add(mP);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			results = null;
		}
		return results;
	}
	
	/**
	 * 获取所有标签
	 * @return
	 */
	synchronized public List<String> getTagList() {
		return getTagList(false);
	}
	/**
	 * 获取所有标签
	 * (isforce为false时，POI_TAGS中的默认标签不被返回)
	 * @param isforce
	 * @return
	 */
	synchronized public List<String> getTagList(Boolean isforce) {
		List<String> results = new ArrayList<String>();
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			// Sorting by category puts equal values next to each other, so comparing each row with
			// the previous value in mTemp is enough to drop duplicates.
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							null, 
							null, 
							null, 
							null, 
							mDBHelper.favours_category,
							null);
			cursor.moveToFirst();
			// Starting from '' means an empty category, which sorts ahead of other text, is never
			// added.
			String mTemp = "";
			String sys_tags = "";
			// Default tags are joined with '{}' so the check below is a single substring search.
			for (int k=0; k<mApp.POI_TAGS.length; k++) {
				sys_tags += mApp.POI_TAGS[k] + "{}";
			}
			while (!cursor.isAfterLast()) {
				// A null category makes toString throw, which ends the scan and returns null.
				if (!mTemp.equals(cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category)).toString())) {
					mTemp = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category)).toString();
					// Because this is a substring test, a category contained in any default tag is
					// hidden as well: with tags 'AB' and 'CD' the joined text is 'AB{}CD{}',
					// category 'B' is found at index 1, and it is skipped unless isforce is true.
					if ((sys_tags.indexOf(mTemp) < 0) || (isforce)) {
						results.add(mTemp);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			results = null;
		}
		return results;
	}
	
	/**
	 * 获取所有省份
	 * @return
	 */
	synchronized public List<String> getProvinceList() {
		List<String> results = new ArrayList<String>();
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			// Uses the same sort-then-skip-repeats scan as getTagList, applied to province, with
			// no default-tag exclusion.
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							null, 
							null, 
							null, 
							null, 
							mDBHelper.favours_province,
							null);
			cursor.moveToFirst();
			String mTemp = "";
			while (!cursor.isAfterLast()) {
				// As in getTagList, a null value throws and the method returns null.
				if (!mTemp.equals(cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province)).toString())) {
					mTemp = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province)).toString();
					results.add(mTemp);
				}
				cursor.moveToNext();
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			results = null;
		}
		return results;
	}
	
	/**
	 * 获取所有城市
	 * @return
	 */
	synchronized public List<String> getCityList() {
		List<String> results = new ArrayList<String>();
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			// Uses the same sort-then-skip-repeats scan, applied to city.
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							null, 
							null, 
							null, 
							null, 
							mDBHelper.favours_city,
							null);
			cursor.moveToFirst();
			String mTemp = "";
			while (!cursor.isAfterLast()) {
				if (!mTemp.equals(cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city)).toString())) {
					mTemp = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city)).toString();
					results.add(mTemp);
				}
				cursor.moveToNext();
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			results = null;
		}
		return results;
	}
	
	/**
	 * 查询指定kcode的记录是否存在
	 * @param kcode
	 * @return
	 */
	synchronized public Boolean isExistKcode(String kcode) {
		return isExistKcode(kcode, false);
	}
	/**
	 * 查询指定kcode的记录是否存在
	 * isset为true时将找到的记录写入mApp.mPOI
	 * @param kcode
	 * @param isset
	 * @return
	 */
	synchronized public Boolean isExistKcode(String kcode, Boolean isset) {
		Boolean isexist = false;
		// Cleared first so that a miss leaves name null instead of the previous lookup's value.
		this.name = null;
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			String mSelection = mDBHelper.favours_kcode + " = ?";
			String[] mSelectionArgs = {kcode};
			
			Cursor cursor =
					localSQLiteDatabase.query(
							mDBHelper.TABLE_favours, 
							mDBHelper.db_columns, 
							mSelection, 
							mSelectionArgs, 
							null, 
							null, 
							mDBHelper.favours_DEFAULT_SORT_ORDER,
							null);
			// If several rows share the kcode, only the first in default order is used.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isexist = true;
				this.name = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_name));
				// Copies text fields and flags into the shared mApp.mPOI, leaving its kcode and
				// all four coordinates unchanged.
				if (isset) {
					mApp.mPOI.sn = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_sn));
					mApp.mPOI.name = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_name));
					mApp.mPOI.category = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_category));
					mApp.mPOI.address = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_address));
					mApp.mPOI.notes = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_notes));
					mApp.mPOI.isalert = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isalert)) != 0;
					mApp.mPOI.istopset = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_istopset)) != 0;
					mApp.mPOI.isusual = cursor.getInt(cursor.getColumnIndex(mDBHelper.favours_isusual)) != 0;
					mApp.mPOI.province = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_province));
					mApp.mPOI.city = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_city));
					mApp.mPOI.createtime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_createtime));
					mApp.mPOI.lasttime = cursor.getString(cursor.getColumnIndex(mDBHelper.favours_lasttime));
				}
			}
			cursor.close();
			localSQLiteDatabase.close();
		} catch (Exception e) {
			// On failure the result is whatever isexist held, which is false unless a row had
			// already been found.
			System.out.println(e.toString());
		}
		return isexist;
	}
	
	/**
	 * Keyed by kcode: a missing kcode inserts a new row, and an existing one has every stored
	 * field overwritten.
	 */
	synchronized public void InsertOrUpdatePOI(PoiClass mPOI) {
		if (!isExistKcode(mPOI.kcode)) {
			insertPOI(mPOI);
		} else {
			updatePOI(mPOI);
		}
	}
	/**
	 * When the kcode exists, isExistKcode has just put the stored name into this.name for
	 * updatePOIaddname to append. Both steps run inside this one synchronized call, so no other
	 * lookup can change the name in between.
	 */
	synchronized public void InsertOrUpdateAddnamePOI(PoiClass mPOI) {
		//如果不存在该kcode的数据 则直接添加
		if (!isExistKcode(mPOI.kcode)) {
			insertPOI(mPOI);
		} else {
			updatePOIaddname(mPOI);
		}
	}
	synchronized public void insertPOI(PoiClass mPOI) {
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();
			
			// Null text fields are left out of the insert, so those columns take whatever default
			// the table gives them.
			if (mPOI.address != null) {
				localContentValues.put(mDBHelper.favours_address, mPOI.address);
			}
			if (mPOI.category != null) {
				localContentValues.put(mDBHelper.favours_category, mPOI.category);
			}
			if (mPOI.city != null) {
				localContentValues.put(mDBHelper.favours_city, mPOI.city);
			}
			if (mPOI.createtime != null) {
				localContentValues.put(mDBHelper.favours_createtime, mPOI.createtime);
			}
			// Flags and all four coordinates are always written; a flag is stored as 1 or 0 and
			// read back with getInt != 0.
			localContentValues.put(mDBHelper.favours_isalert, mPOI.isalert);
			localContentValues.put(mDBHelper.favours_istopset, mPOI.istopset);
			localContentValues.put(mDBHelper.favours_isusual, mPOI.isusual);
			if (mPOI.kcode != null) {
				localContentValues.put(mDBHelper.favours_kcode, mPOI.kcode);
			}
			if (mPOI.lasttime != null) {
				localContentValues.put(mDBHelper.favours_lasttime, mPOI.lasttime);
			}
			if (mPOI.name != null) {
				localContentValues.put(mDBHelper.favours_name, mPOI.name);
			}
			if (mPOI.notes != null) {
				localContentValues.put(mDBHelper.favours_notes, mPOI.notes);
			}
			if (mPOI.province != null) {
				localContentValues.put(mDBHelper.favours_province, mPOI.province);
			}
			if (mPOI.sn != null) {
				localContentValues.put(mDBHelper.favours_sn, mPOI.sn);
			}
			localContentValues.put(mDBHelper.favours_latitude, mPOI.latitude);
			localContentValues.put(mDBHelper.favours_longitude, mPOI.longitude);
			localContentValues.put(mDBHelper.favours_latitudeX, mPOI.latitudeX);
			localContentValues.put(mDBHelper.favours_longitudeX, mPOI.longitudeX);
			
			localSQLiteDatabase.insert(mDBHelper.TABLE_favours, null, localContentValues);
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	synchronized public void updatePOI(PoiClass mPOI) {
		String mSelection = mDBHelper.favours_kcode + " = ?";
		// kcode is only the match key; this update never rewrites it.
		String[] mSelectionArgs = {mPOI.kcode};
		
		ContentValues localContentValues = new ContentValues();
		// Unlike insertPOI, every text field is written, so a null field clears the stored value.
		localContentValues.put(mDBHelper.favours_address, mPOI.address);
		localContentValues.put(mDBHelper.favours_category, mPOI.category);
		localContentValues.put(mDBHelper.favours_city, mPOI.city);
		localContentValues.put(mDBHelper.favours_createtime, mPOI.createtime);
		localContentValues.put(mDBHelper.favours_isalert, mPOI.isalert);
		localContentValues.put(mDBHelper.favours_istopset, mPOI.istopset);
		localContentValues.put(mDBHelper.favours_isusual, mPOI.isusual);
		localContentValues.put(mDBHelper.favours_lasttime, mPOI.lasttime);
		localContentValues.put(mDBHelper.favours_name, mPOI.name);
		localContentValues.put(mDBHelper.favours_notes, mPOI.notes);
		localContentValues.put(mDBHelper.favours_province, mPOI.province);
		localContentValues.put(mDBHelper.favours_sn, mPOI.sn);
		
		localContentValues.put(mDBHelper.favours_latitude, mPOI.latitude);
		localContentValues.put(mDBHelper.favours_longitude, mPOI.longitude);
		localContentValues.put(mDBHelper.favours_latitudeX, mPOI.latitudeX);
		localContentValues.put(mDBHelper.favours_longitudeX, mPOI.longitudeX);
		
		updatePOI(localContentValues, mSelection, mSelectionArgs);
	}
	synchronized public void updatePOIaddname(PoiClass mPOI) {
		String mSelection = mDBHelper.favours_kcode + " = ?";
		String[] mSelectionArgs = {mPOI.kcode};
		
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put(mDBHelper.favours_lasttime, mPOI.lasttime);
		// Puts the new name in front of the stored one: new 'Gate' and stored 'Office' give 'Gate
		// / Office'. this.name comes from the preceding isExistKcode call, and without that call
		// it may be null or left from an older lookup.
		localContentValues.put(mDBHelper.favours_name, mPOI.name + " / " + this.name);
		
		// Only the primary coordinates and lasttime change; the X pair, flags and other text keep
		// their stored values.
		localContentValues.put(mDBHelper.favours_latitude, mPOI.latitude);
		localContentValues.put(mDBHelper.favours_longitude, mPOI.longitude);
		
		updatePOI(localContentValues, mSelection, mSelectionArgs);
	}
	/**
	 * Applies the values to every row the selection matches; a null selection updates all rows in
	 * the table.
	 */
	synchronized public void updatePOI(ContentValues localContentValues, String mSelection, String[] mSelectionArgs) {
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			
			localSQLiteDatabase.update(mDBHelper.TABLE_favours, localContentValues, mSelection, mSelectionArgs);
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * Updates one column: index is the column key and value its new text.
	 */
	synchronized public void updatePOI(String index, String value, String mSelection, String[] mSelectionArgs) {
		try {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(index, value);
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			localSQLiteDatabase.update(mDBHelper.TABLE_favours, localContentValues, mSelection, mSelectionArgs);
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * Removes every row with this kcode; an unknown kcode deletes nothing.
	 */
	synchronized public void deletePOI(String kcode) {
		try {
			SQLiteDatabase localSQLiteDatabase = mToDoDB.getWritableDatabase();
			String mSelection = mDBHelper.favours_kcode + " = ?";
			String[] mSelectionArgs = {kcode};
			localSQLiteDatabase.delete(mDBHelper.TABLE_favours, mSelection, mSelectionArgs);
			localSQLiteDatabase.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

}

/*
 * Keeps a per-user set of work-time timestamps in the worktime table, using the same pattern as
 * the his DAO. addworktime inserts only after havehworktimeExisted finds no row for that timestamp
 * and user, so each pair appears once. deleteTime removes it, and every query is scoped to the UID
 * captured when the DAO is built.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;

public class HaveWorktimeDao{
	private DBOpenHelper helper;

	private String UID = BaseApplication.UID;
	public HaveWorktimeDao(Context content) {	
		helper = new DBOpenHelper(content);
	}

	public void addworktime(long timestamp) {
		// The existence check stands in for a uniqueness rule, because the worktime table has none
		// beyond its autoincrement wid key.
		if(!havehworktimeExisted(timestamp)){
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL(
						"insert into worktime (timestamp,uid) values(?,?)",new Object[] { timestamp,UID });
			}
		}
	}
	public void deleteTime(long timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from worktime where uid=? and timestamp=?",
					new Object[] { UID,timestamp });
		}
	}
	public boolean havehworktimeExisted(long ts) {
		boolean isexisted = false;			
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// The timestamp is bound as a string. SQLite applies the column's integer affinity
			// when comparing, so this still matches the values stored as numbers by addworktime.
			Cursor cursor = db.rawQuery("select * from worktime where timestamp=? and uid=?", new String[] {
					ts+"",UID });
			if (cursor.getCount() > 0) {
				isexisted = true;
			}
			cursor.close();
		}
		return isexisted;
	}
}

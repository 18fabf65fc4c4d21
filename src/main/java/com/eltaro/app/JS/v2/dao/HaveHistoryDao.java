/*
 * Keeps a per-user set of timestamps in the his table. addHis inserts a timestamp only when no
 * matching row exists for that user, so each (timestamp, uid) pair is stored at most once, and
 * deleteHis removes it. All three methods use the UID copied from BaseApplication when the DAO was
 * built.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;

public class HaveHistoryDao{
	private DBOpenHelper helper;

	/**
	 * This reads BaseApplication.UID once, at construction; if that value changes later, this
	 * instance keeps using the old one.
	 */
	private String UID = BaseApplication.UID;
	public HaveHistoryDao(Context content) {	
		helper = new DBOpenHelper(content);
	}

	public void addHis(long timestamp) {
		// Checking before inserting keeps duplicates out of his, which has only an autoincrement
		// key and no unique constraint on timestamp and uid.
		if(!havehistorysExisted(timestamp)){
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL(
						"insert into his (timestamp,uid) values(?,?)",new Object[] { timestamp,UID });
			}
		}
	}
	public void deleteHis(long timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from his where uid=? and timestamp=?",
					new Object[] { UID,timestamp });
		}
	}
	public boolean havehistorysExisted(long ts) {
		boolean isexisted = false;			
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from his where timestamp=? and uid=?", new String[] {""+ts,UID });
			if (cursor.getCount() > 0) {
				isexisted = true;
			}
			cursor.close();
		}

		return isexisted;
	}
}

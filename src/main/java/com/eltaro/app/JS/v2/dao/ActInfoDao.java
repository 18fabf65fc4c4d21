/*
 * Writes ActInfo objects to the actinfo table and reads every row back, using a DBOpenHelper that
 * each instance creates from the given context. addAct leaves its database open, while
 * findAllActInfos closes it after reading.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.bean.ActInfo;

import java.util.ArrayList;
import java.util.List;

public class ActInfoDao {
	public DBOpenHelper HELPER;

	public ActInfoDao(Context context)
	{
		HELPER = new DBOpenHelper(context);
	}
	
	public void addAct(ActInfo act){
		SQLiteDatabase db = HELPER.getWritableDatabase();
		if (db.isOpen()) {
			// The values bind by position to the six placeholders, so the array order must match
			// the column list.
			db.execSQL(
					"insert into actinfo(actid,title,content,createtime,starttime,endtime) values(?,?,?,?,?,?)",
					new Object[] {
							act.actId,act.title,act.content,act.createTime,act.startTime,act.endTime});
		}
	}
	
	/**
	 * Returns null when the database is not open; otherwise it returns a list in cursor order,
	 * which is empty when the table has no rows.
	 */
	public List<ActInfo> findAllActInfos(){
		List<ActInfo> acts = null;
		SQLiteDatabase db = HELPER.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from actinfo", new String[] {});
			acts = new ArrayList<ActInfo>();
			while (cursor.moveToNext()) {
				ActInfo act = new ActInfo();
				// Each column is looked up by name, so the column order of select * does not
				// matter.
				act.actId = cursor.getLong(cursor.getColumnIndex("actid"));
				act.title = cursor.getString(cursor.getColumnIndex("title"));
				act.content = cursor.getString(cursor.getColumnIndex("content"));
				act.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
				act.startTime = cursor.getLong(cursor.getColumnIndex("starttime"));
				act.endTime = cursor.getLong(cursor.getColumnIndex("endtime"));
				acts.add(act);
			}
			cursor.close();
		}
		db.close();
		return acts;
	}
}

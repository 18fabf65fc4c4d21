/*
 * Stores and lists system notifications in sys_notify through the HELPER inherited from ActInfoDao
 * rather than a helper of its own. AddSysNotify writes title, content and time, leaving nid out of
 * the insert, and findAllSysNotifies reads every row back in ascending nid order.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.bean.SysNotify;

import java.util.ArrayList;
import java.util.List;

public class SysNotifyDao extends ActInfoDao {

	public SysNotifyDao(Context context) {
		super(context);
	}
	
	public void AddSysNotify(SysNotify notify){
		SQLiteDatabase db = HELPER.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into sys_notify (title,content,notifytime) values(?,?,?)", new Object[]{notify.title,notify.content,notify.notifytime});
		}
	}
	
	public List<SysNotify> findAllSysNotifies(){
		SQLiteDatabase db = HELPER.getReadableDatabase();
		// Stays null if the handle is not open; otherwise the list is created even when the table
		// is empty.
		List<SysNotify> list = null;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from sys_notify order by nid", new String[]{});
			list = new ArrayList<SysNotify>();
			while (c.moveToNext()) {
				SysNotify n = new SysNotify();
				n.nid = c.getInt(c.getColumnIndex("nid"));
				n.title= c.getString(c.getColumnIndex("title"));
				n.content = c.getString(c.getColumnIndex("content"));
				n.notifytime = c.getLong(c.getColumnIndex("notifytime"));
				list.add(n);
			}
			c.close();
		}
		return list;
	}
}

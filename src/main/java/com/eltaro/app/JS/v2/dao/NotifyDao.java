/*
 * Caches order notifications in the order_notify table, keyed by order id. addNotify works as an
 * upsert: it checks isExisted for the current user and then calls updateNotify or does a fresh
 * insert. findAllNotifys reads the user's rows back, newest order id first.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Notify;

import java.util.ArrayList;
import java.util.List;

public class NotifyDao {
	private DBOpenHelper dbOpenHelper;
	
	public NotifyDao(Context context){
		this.dbOpenHelper = new DBOpenHelper(context);
	}
	
	public void addNotify(Notify notify) {
		// isExisted matches on both oid and the current UID. updateNotify then matches on oid
		// alone, and it changes only state and statedesc, leaving ordertime and the hours as first
		// inserted.
		if (isExisted(notify.oid)) {
			updateNotify(notify);
		} else {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {
				// The uid stored is BaseApplication.UID at insert time, not notify.uid, so a later
				// isExisted or findAllNotifys call for the same user finds this row.
				db.execSQL("insert into order_notify(oid,ordertime,state,statedesc,uid,starthour,endhour) values(?,?,?,?,?,?,?)", new Object[] { notify.oid,notify.ordertime,notify.state, notify.stateDesc,BaseApplication.UID,notify.startHour,notify.endHour });
			}
		}
	}

	public boolean isExisted(long oid) {
		boolean isExisted = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from order_notify where oid=? and uid=?", new String[] { oid+"",BaseApplication.UID});
			if (cursor.getCount() > 0) {
				isExisted = true;
			}
			cursor.close();
		}
		return isExisted;
	}

	public void updateNotify(Notify notify) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update order_notify set state=?,statedesc=? where oid=?",
					new Object[] { notify.state,notify.stateDesc, notify.oid });
		}
	}

	public void delete(Notify notify) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from order_notify where oid=?", new Object[] { notify.oid });
		}
	}

	public List<Notify> findAllNotifys() {
		// If the database is not open, this stays null and is returned as null. Otherwise the
		// caller always gets a list, which may be empty.
		List<Notify> notifys = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Only rows whose state is one of the listed codes are returned. A notify saved with
			// any other state stays in the table but never appears here. Ordering by oid
			// descending puts higher order ids first.
			Cursor cursor = db.rawQuery("select * from order_notify where uid=? and state in(2,7,9,10,16,21,26,23,25,22,6,4,24,17) order by oid desc", new String[] {BaseApplication.UID });
			notifys = new ArrayList<Notify>();
			while (cursor.moveToNext()) {
				Notify notify = new Notify();
				notify.oid = cursor.getLong(cursor.getColumnIndex("oid"));
				notify.ordertime = cursor.getLong(cursor.getColumnIndex("ordertime"));
				notify.state = cursor.getInt(cursor.getColumnIndex("state"));
				notify.stateDesc = cursor.getString(cursor.getColumnIndex("statedesc"));
				notify.uid = cursor.getString(cursor.getColumnIndex("uid"));
				notify.startHour = cursor.getInt(cursor.getColumnIndex("starthour"));
				notify.endHour = cursor.getInt(cursor.getColumnIndex("endhour"));
				notifys.add(notify);
			}
			cursor.close();
		}
		return notifys;
	}

}

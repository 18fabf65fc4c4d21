/*
 * Stores the saved phone and password for login in the login_info table. add clears the table
 * before inserting, so the table holds at most one row, and findLoginInfo reads that row back.
 * Each method closes the database when it finishes, so every call opens it again through the
 * helper.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class LoginInfoDao {

	private DBOpenHelper dbOpenHelper;

	public LoginInfoDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}
	public void add(String phone,String password){
		// delete empties the table and closes the database, which is why the next line fetches a
		// writable database again before inserting.
		delete();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into login_info (phone,password) values (?,?)",new Object[] { phone,password});
		}
		db.close();
	}
	
	/**
	 * Returns a map with the keys phone and password, taken from the last row. If the table is
	 * empty, moveToLast fails and the map comes back empty.
	 */
	public Map<String,String> findLoginInfo(){
		Map<String,String> map = new HashMap<String, String>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from login_info", new String[] {});
			if(cursor.moveToLast()){
				String password = cursor.getString(cursor.getColumnIndex("password"));
				map.put("password", password);
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				map.put("phone", phone);
			}
		}
		db.close();
		return map;
	}
	
	public void delete(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from login_info ", new Object[] {});
		}
		db.close();
	}
	
}

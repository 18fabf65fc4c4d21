/*
 * Keeps at most one token in the token table: addToken clears the table before inserting, so
 * getToken reads back the latest value.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TokenDao {
	private DBOpenHelper dbOpenHelper;
	
	public TokenDao(Context context){
		this.dbOpenHelper = new DBOpenHelper(context);
	}
	
	/**
	 * 添加token时自动删除所有其他token
	 */
	public void addToken(String token){
		// delete closes its own handle, so a new writable handle is opened after it.
		delete();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into token (token) values (?)", new Object[]{token});
		}
		db.close();
	}
	
	private void delete(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from token");
			System.out.println("删除成功");
		}
		db.close();
	}
	
	public String getToken(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String token = "";
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from token", new String[]{});
			// Takes the last row returned; with an empty table the empty string set above is
			// returned.
			if (c.moveToLast()) {
				token = c.getString(c.getColumnIndex("token"));
			}
		}
		db.close();
		return token;
	}
	
}

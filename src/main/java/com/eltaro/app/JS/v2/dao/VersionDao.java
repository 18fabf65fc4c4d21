/*
 * Stores the app version string and a first-launch marker in two small tables. findVersion reads
 * the last stored version; when there is none, it takes the installed package's versionName
 * through BaseApplication.BASE_CONTEXT and stores it, so later calls read it from the table.
 * firstIn clears the marker table and then writes "yes"; isFirstIn returns true once such a
 * non-empty marker exists.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eltaro.app.JS.v2.app.BaseApplication;

/**
 * 版本号及首次进入记录
 */
public class VersionDao {
	private DBOpenHelper dbOpenHelper;
	private static final String TAG = "UserDao";

	public VersionDao(Context context) {
		System.out.println("versionDao创建");
		dbOpenHelper = new DBOpenHelper(context);
	}

	public void add(String version) {
		System.out.println("进入 了插入version版本号=======================");
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into version (version) values (?)",
					new Object[] { version });
		}
		db.close();
	}

	public String findVersion() {
		String version = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from version",
					new String[] {});
			// Taking the last row returns the most recently added version in cursor order.
			if (cursor.moveToLast()) {
				version = cursor.getString(cursor.getColumnIndex("version"));
			}
		}
		db.close();
		// If the package lookup fails, the stack trace is printed and "" is returned with nothing
		// stored.
		if (TextUtils.isEmpty(version)) {
			try {
				version = BaseApplication.BASE_CONTEXT.getPackageManager()
						.getPackageInfo(
								BaseApplication.BASE_CONTEXT.getPackageName(),
								0).versionName;
				add(version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	public boolean isFirstIn() {
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from isfirstin",
					new String[] {});
			if (cursor.moveToFirst()) {
				String is_first_in=cursor.getString(cursor.getColumnIndex("is_first_in"));
				// Returns as soon as a non-empty marker is found; an empty table or an empty value
				// gives false.
				if (!TextUtils.isEmpty(is_first_in)) {
					return true;
				}
			}
		}
		db.close();
		return result;
	}
	
	
	/**
	 * 第一次进入程序插入数据
	 */
	public void firstIn(){
		// Clearing first keeps at most one marker row, so repeated calls do not pile up rows.
		deleteFirstIn();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into isfirstin (is_first_in) values (?)",new String[]{"yes"});
		}
		db.close();
	}
	
	public void deleteFirstIn(){
		SQLiteDatabase dbs = dbOpenHelper.getWritableDatabase();
		if (dbs.isOpen()) {
			 dbs.execSQL("delete from isfirstin");
			System.out.println("isfirstin删除成功");
		}
		dbs.close();
	}

}

/*
 * Creates and versions the app's local SQLite database, to which every DAO here connects by making
 * its own helper. Android calls onCreate only when the database file does not exist yet, and
 * onCreate builds the full current schema at version 2. Android calls onUpgrade when the file on
 * the device has a lower stored version. Each migration step must bring an older schema to match
 * what onCreate now builds.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public DBOpenHelper(Context context) {
		// The file name and schema version are fixed here. Raising the version number makes
		// Android call onUpgrade on existing installs, passing their stored version as oldVersion.
		super(context, "xiaojiaomao.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All statements use IF NOT EXISTS, so running them against a file that already has some
		// of these tables leaves the existing tables and their rows untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS user (uid varchar(50) ,name varchar(20),workage Integer,phone varchar(11) ,address varchar(30),selfdesc varchar(100), avatar varchar(120), score float,volume Integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS isfirstin (id Integer  primary key AutoIncrement,is_first_in varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS personlbl (uuid Integer  primary key AutoIncrement,lbl varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS experience (uuid Integer  primary key AutoIncrement,time varcher(50),etime varcher(50),address verchar(30),dept verchar(20) ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS certificate (uuid Integer  primary key AutoIncrement,cert varchar(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS version(vid Integer primary key AutoIncrement,version varchar(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS login_info(lid Integer primary key AutoIncrement,phone varchar(20),password varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS bankCard (uuid Integer  primary key AutoIncrement,bankCard varchar(30))");
		db.execSQL("CREATE TABLE IF NOT EXISTS token (id Integer primary key AutoIncrement,token varchar(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS messageinfo (uuid Integer  primary key AutoIncrement ,uid varchar(20),msgtype Integer,sid varchar(20),type Integer,msg varchar(200),flag Integer,time varchar(20),ordertime Integer,oid varchar(20),have_looked Integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS order_state(oid BIGINT primary key,date Integer,ordertype Integer,uid varchar(50),fid varchar(50),reg_time BIGINT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bank_info(uid TEXT ,alipay TEXT,weixin TEXT,balance float,bank TEXT,bankcard TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS product(pid BigInt primary key, unit Integer,base Integer,desctxt Text, proname varchar(50),price Real,uid varchar(50),imgUrl varchar(50))");
		// The orderstate column is included here, so a fresh install at version 2 never needs the
		// ALTER statement in onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS chatmsg(msgid Integer primary key AutoIncrement,sid varchar(50),uid varchar(50),oid BigInt,msg Text,customername varchar(50),messagetime bigint,avatar varchar(100),ordertime bigint,starthour integer,endhour integer,hasent integer default 1,orderstate integer default -1)");
		db.execSQL("create table if not exists order_v2(oid BigInt primary key,sendUid varchar(50),recevieUid varchar(50),addprice real,ordertype Integer,ordertimes Integer,rid BigInt,shour Integer,ehour Integer,update_type_array varchar(50),isWorkingbutout integer default 0)");
		db.execSQL("create table if not exists actinfo(actid bigint primary key,title varchar(50),content varchar(200),createtime bigint,starttime bigint,endtime bigint)");
		db.execSQL("create table if not exists his(his Integer primary key AutoIncrement,timestamp bigint,uid bigint)");
		db.execSQL("create table if not exists worktime(wis Integer primary key AutoIncrement,timestamp bigint,uid bigint)");
		db.execSQL("create table if not exists order_notify(oid bigint primary key,ordertime bigint,state integer,statedesc varchar(100),uid varchar(50),starthour integer,endhour integer)");
		db.execSQL("create table if not exists sys_notify(nid integer primary key autoincrement,title varchar(50),notifytime bigint,content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migrations are chosen by the device's old version. For example, a version 1 database
		// opened by this helper gets onUpgrade(db, 1, 2), which adds orderstate with default -1,
		// so existing chatmsg rows read -1 for it.
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE chatmsg ADD COLUMN orderstate integer default -1");
			break;

		}
	}
}

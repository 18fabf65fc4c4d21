/*
 * Static access to bank_info rows keyed by uid, through one DBOpenHelper built when the class
 * loads. addBank works as an upsert: it looks the uid up with findBankInfo, then either rewrites
 * the row through updatebalance or inserts a new one. updateBankInfo changes only the bank fields,
 * and deleteBank removes the row.
 */
package com.eltaro.app.JS.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;

/**
 * 银行账户信息的数据库操作
 */
public class BankInfoDao {
	/**
	 * Reads BaseApplication.BASE_CONTEXT once, at class load; a later change to that field does
	 * not reach this helper.
	 */
	private static final DBOpenHelper HELPER = new DBOpenHelper(
			BaseApplication.BASE_CONTEXT);

	public static void addBank(Bank bankInfo) {

		SQLiteDatabase db = HELPER.getWritableDatabase();
		// When a row for the uid exists, all five value columns are overwritten, not only balance;
		// otherwise a new row is inserted.
		if (findBankInfo(bankInfo.uid) != null) {
			updatebalance(bankInfo);
		} else {
			if (db.isOpen()) {
				db.execSQL(
						"insert into bank_info (uid,alipay,weixin,balance,bank,bankcard) values (?,?,?,?,?,?)",
						new Object[] { bankInfo.uid, bankInfo.alipay,
								bankInfo.weixin, bankInfo.balance, bankInfo.bank,
								bankInfo.bankCard });
			}
			db.close();
		}
	}

	/**
	 * Returns null when no row matches or the database is not open; only the first matching row is
	 * read.
	 */
	public static Bank findBankInfo(String uid) {
		Bank bankInfo = null;
		SQLiteDatabase db = HELPER.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from bank_info  where uid=?",
					new String[] { uid });
			if (cursor.moveToFirst()) {
				bankInfo = new Bank();
				bankInfo.uid = cursor.getString(cursor.getColumnIndex("uid"));
				bankInfo.alipay = cursor.getString(cursor.getColumnIndex("alipay"));
				bankInfo.weixin = cursor.getString(cursor.getColumnIndex("weixin"));
				bankInfo.balance = cursor.getFloat(cursor.getColumnIndex("balance"));
				bankInfo.bank = cursor.getString(cursor.getColumnIndex("bank"));
				bankInfo.bankCard = cursor.getString(cursor.getColumnIndex("bankcard"));
			}
			cursor.close();
		}
		return bankInfo;
	}
	
	/**
	 * Overwrites balance and all four account columns for the uid. Any exception is printed and
	 * swallowed, so callers get no sign of failure.
	 */
	public static void updatebalance(Bank bankInfo){
		try {
			SQLiteDatabase db = HELPER.getWritableDatabase();
			if(db.isOpen()){
			    db.execSQL("update bank_info  set  balance=?,alipay=?,weixin=?,bank=?,bankcard=? where uid=?", new Object[] {
			    		bankInfo.balance,bankInfo.alipay,bankInfo.weixin,bankInfo.bank,bankInfo.bankCard,bankInfo.uid });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes only bank and bankcard; a uid with no row updates nothing, and the database is
	 * closed afterwards.
	 */
	public static void updateBankInfo(String bank, String bankcard,String uid){
		try {
			SQLiteDatabase db = HELPER.getWritableDatabase();
			if(db.isOpen()){
			    db.execSQL("update bank_info  set bank=?,bankcard=? where uid=?", new Object[] {
			    		bank,bankcard,uid });
			}
			db.close();
		} catch (Exception e) {
			System.out.println("修改资料失败");
		}
	}
	
	/**
	 * Removes every bank_info row with this uid; an unknown uid deletes nothing.
	 */
	public static void deleteBank(String uid){
		SQLiteDatabase db = HELPER.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("delete from bank_info where uid=?", 
					new Object[]{uid});
		}
		db.close();
	}
}

/*
 * Stores product records in the product table through this class's own DBOpenHelper, without
 * filtering by any user. isExist lets a caller choose between addPro, which inserts
 * unconditionally, and updatePro, which rewrites the row with a given pid. deleteAll empties the
 * table, and selectPro lists what remains.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eltaro.app.JS.v2.bean.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {
	private DBOpenHelper dbOpenHelper;

	public ProductDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}
	
	
	public void addPro(long pid, int unit, int base, String descTxt, String proName, float price,String uid,String imgUrl){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into  product (pid,unit,base,desctxt,proname,price,uid,imgUrl) values(?,?,?,?,?,?,?,?)", new Object[]{pid,unit,base,descTxt,proName,price,uid,imgUrl});
		}
		
		db.close();
	}

	/**
	 * Rows whose desctxt is null or empty are skipped, so a product stored with "" never appears;
	 * uid is read back as a long though addPro takes a String.
	 */
	public List<Product> selectPro(){
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<Product> list = new ArrayList<Product>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from product", new String[]{});
			while (c.moveToNext()) {
				Product p = new Product();
				p.pid = c.getLong(c.getColumnIndex("pid"));
				p.ingUnit = c.getInt(c.getColumnIndex("unit"));
				p.baseUnit = c.getInt(c.getColumnIndex("base"));
				p.descTxt = c.getString(c.getColumnIndex("desctxt"));
				p.proName = c.getString(c.getColumnIndex("proname"));
				p.uid = c.getLong(c.getColumnIndex("uid"));
				p.price = c.getFloat(c.getColumnIndex("price"));
				p.imgUrl = c.getString(c.getColumnIndex("imgUrl"));
				if(!TextUtils.isEmpty(p.descTxt)){
					list.add(p);
				}
				
			}
			c.close();
		}
		
		return list;
	}
	
	/**
	 * imgUrl is not in the SET list, so an update keeps the stored image URL.
	 */
	public void updatePro(int unit, float base, String descTxt, String proName, float price,String uid,long pid){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update product set unit=?,base=?,desctxt=?,proname=?,price=?,uid=? where pid=?", new Object[]{unit,base,descTxt,proName,price,uid,pid});
		}
		db.close();
	}
	
	public boolean isExist(long pid){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		boolean flag = false;
		if (db.isOpen()) {
			// Loads every pid and compares in Java, stopping at the first equal value.
			Cursor c = db.rawQuery("select pid from product", new String[]{});
			while (c.moveToNext()) {
				long pid2 = c.getLong(c.getColumnIndex("pid"));
				if(pid==pid2){
					flag = true;
					break;
				}
			}
			c.close();
		}
		db.close();
		return flag;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from product");
		}
		db.close();
	}
}

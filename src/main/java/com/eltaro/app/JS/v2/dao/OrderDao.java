/*
 * Persists orders for the user in BaseApplication.UID across two SQLite tables reached through one
 * DBOpenHelper. order_state holds a date, a type code and a registration time per oid. order_v2
 * holds richer orders with sender, receiver, price, hours and a comma-separated history of type
 * codes. The order_state methods each open a handle, run one statement and close it, so add can
 * call isExists before opening its own writable handle. addOrderv2 is an upsert: isExistv2 decides
 * between a plain insert and updateOrderv2, which reads the old row through findOrderById before
 * writing.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.util.JsV2Hepler;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {
	/**
	 * Every method asks this helper for a handle per call; no SQLiteDatabase is kept as a field.
	 */
	private DBOpenHelper dbOpenHelper;

	public OrderDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		
	}
	
	/**
	 * Inserts only when no row with this oid and the current UID exists, so calling twice is a
	 * no-op and never overwrites date or type; updateType is the path that changes an existing
	 * row.
	 */
	public void add(long orderid,int date,int type,String fid,long regTime){
		// isExists 查完会关闭数据库, 所以先查再打开; 没存过的订单才插入
		boolean exists = isExists(orderid);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(!exists){
			if (db.isOpen()) {
				db.execSQL("insert into order_state (oid,date,ordertype,uid,fid,reg_time) values (?,?,?,?,?,?)",new Object[]{orderid,date,type,BaseApplication.UID,fid,regTime});
			}
		}
		
		// Runs whether or not a row was inserted, so the writable handle is released on the
		// duplicate path too.
		db.close();
	}
	
	public boolean isExists(long orderid){
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_state where oid=? and uid=?", new String[]{orderid+"",BaseApplication.UID});
			// The flag is set true first and reset to false only when the cursor has no row; an
			// unopened handle leaves it false.
			flag = true;
			if(c.moveToFirst()){
				c.close();
				db.close();
			}else{
				c.close();
				db.close();
				flag = false;
			}
		}else {
			db.close();
		}
		
		return flag;
	}
	
	/**
	 * True when at least one order_state row for the current UID has exactly this date and type;
	 * the numbers are bound as strings.
	 */
	public boolean isExistsByDate(int date,int type){
		int count = 0;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_state where date=? and ordertype=? and uid=?", new String[]{date+"",type+"",BaseApplication.UID});
			count = c.getCount();
			if(count>0){
				while (c.moveToNext()) {
				}
			}
			c.close();
		}
		
		
		db.close();
		return count!=0;
	}
	

	
	/**
	 * Same as isExistsByDate but any of a fixed set of type codes matches, the set also used by
	 * getMyOrder and findOrdersByOrderTimes.
	 */
	public boolean isExistsByDateForIndex(int date){
		int count = 0;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from "
					+ "order_state "
					+ "where date=? and uid=? and "
					+ "ordertype in(6,15,11,18,19,22,1)", 
					new String[]{date+"",BaseApplication.UID});
			count = c.getCount();
			c.close();
		}
		db.close();
		return count!=0;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches or the handle is not open; currdate
	 * is a long but is compared with the int date column.
	 */
	public List<Order> getMyOrder(long currdate){
		
		List<Order> list  = new ArrayList<Order>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			
			Cursor c = db.rawQuery(
					"select * from "
					+ "order_state "
					+ "where date =? and uid=? and "
					+ "ordertype in(6,15,11,18,19,22,1)",
 new String[]{currdate+"",BaseApplication.UID});
			while(c.moveToNext()){
				Order o = new Order();
				o.orderId = c.getLong(c.getColumnIndex("oid"));
				o.date = c.getInt(c.getColumnIndex("date"));
				o.type = c.getInt(c.getColumnIndex("ordertype"));
				o.uid = c.getString(c.getColumnIndex("uid"));
				o.fid = c.getString(c.getColumnIndex("fid"));
				o.regTime = c.getLong(c.getColumnIndex("reg_time"));
				list.add(o);
			}
			c.close();
			
		}
		
		db.close();
		return list;
	}
	
	/**
	 * Only rewrites an existing row for this oid and UID; when none exists nothing is inserted.
	 */
	public void updateType(long orderId, int type){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update order_state set "
					+ "ordertype=? where oid =? and uid=?", 
					new Object[]{type,orderId,BaseApplication.UID});
		}
		db.close();
	}
	
	/**
	 * 获得某一状态的第一次出现订单的时间
	 * @param date 当前日期
	 * @param type 订单状态
	 */
	public long getFirstDate(int date,int type){
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_state where date >=? and ordertype=? and uid =?"
					, new String[]{date+"",type+"",BaseApplication.UID});
			// The query sets no ordering, so this is the first row SQLite yields among those with
			// date at or after the argument; 0 is returned when none match.
			if(c.moveToFirst()){
				long firstDate=  c.getLong(c.getColumnIndex("date"));
				c.close();
				db.close();
				return firstDate;
			}
		}
		
		db.close();
		return 0;
		
	}
	
	/**
	 * Lists the current UID's rows with type code 5 whose date is at or after
	 * JsV2Hepler.getTodayTimeStamp(), mapped column by column like getMyOrder.
	 */
	public List<Order> findNotAcceptOrders(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<Order> list = new ArrayList<Order>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_state where date>=? and ordertype=? and uid=?", new String[]{JsV2Hepler.getTodayTimeStamp()+"","5",BaseApplication.UID});
			while (c.moveToNext()) {
				Order o = new Order();
				o.orderId = c.getLong(c.getColumnIndex("oid"));
				o.date = c.getInt(c.getColumnIndex("date"));
				o.type = c.getInt(c.getColumnIndex("ordertype"));
				o.uid = c.getString(c.getColumnIndex("uid"));
				o.fid = c.getString(c.getColumnIndex("fid"));
				o.regTime = c.getLong(c.getColumnIndex("reg_time"));
				list.add(o);
			}
			c.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * Reads reg_time for a type 5 row with this oid regardless of UID; returns 0 when no such row
	 * exists.
	 */
	public long checkoutRegTime(int orderId){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		long regTime = 0;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select reg_time from order_state where oid=? and ordertype=5", new String[]{orderId+""});
			if (c.moveToFirst()) {
				regTime = c.getLong(c.getColumnIndex("reg_time"));
			}
			c.close();
		}
		db.close();
		return regTime;
	}
	
	public boolean isExistv2(long orderId){
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Matches on recevieUid, the column addOrderv2 fills with BaseApplication.UID.
			Cursor c = db.rawQuery("select * from order_v2 where oid=? and recevieUid=?", new String[]{orderId+"",BaseApplication.UID});
			if (c.getCount()>0) {
				c.close();
				db.close();
				flag = true;
			}else {
				c.close();
			}
		}
		
		return flag;
	}
	
	/**
	 * New rows start their update_type_array with the current type as text, so type 6 is stored as
	 * "6" and later changes append to it.
	 */
	public void addOrderv2(Order o){
		if (isExistv2(o.orderId)) {
			updateOrderv2(o);
		}else {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("insert into order_v2(oid,sendUid,recevieUid,addprice,ordertype,ordertimes,rid,shour,ehour,update_type_array) "
						+ "values(?,?,?,?,?,?,?,?,?,?)", new Object[]{o.orderId,o.fid,BaseApplication.UID,o.addprice,o.type,o.ordertimes,o.rid,o.startHour,o.endHour,o.type+""});
			}
		}
		
	}
	
	/**
	 * Removes every row of the current UID sharing this ordertimes value, not a single order.
	 */
	public void deleteOrderv2(long ordertime){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from order_v2 where ordertimes=? and recevieUid=?", new Object[]{ordertime,BaseApplication.UID});
		}
	}
	
	/**
	 * Precondition: a row with this oid exists, since addOrderv2 calls this only after isExistv2
	 * returned true. A type change appends to the history, so old "6" with new type 11 becomes
	 * "6,11"; an unchanged type leaves the history as is.
	 */
	public void updateOrderv2(Order o){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		// Read before writing so the append uses the previous history and the old type for the
		// comparison.
		Order oOld = findOrderById(o.orderId);
		if (db.isOpen()) {
			if (oOld.type!=o.type) {
				db.execSQL("update order_v2 set ordertype=?,addprice=?,ordertimes=?,update_type_array=? where oid=?", 
						new Object[]{o.type,o.addprice,o.ordertimes,oOld.update_type_array+","+o.type,o.orderId});
			}else {
				db.execSQL("update order_v2 set ordertype=?,addprice=?,ordertimes=? where oid=?", 
						new Object[]{o.type,o.addprice,o.ordertimes,o.orderId});
			}
			
		}
	}
	
	/**
	 * Deletes by oid alone, for any receiver.
	 */
	public void deleteOrderById(long orderId){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from order_v2 where oid=?", new Object[]{orderId});
		}
	}
	
	/**
	 * Returns null when the handle is not open, otherwise a list that may be empty;
	 * update_type_array is not read here.
	 */
	public List<Order> findOrdersByOrderTimes(int time){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<Order> list = null;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_v2 where ordertimes=? and recevieUid=?"
					+ " and ordertype in(6,15,11,18,19,22,1)", new String[]{time+"",BaseApplication.UID});
			list = new ArrayList<Order>();
			while (c.moveToNext()) {
				Order o = new Order();
				o.orderId = c.getLong(c.getColumnIndex("oid"));
				o.fid = c.getString(c.getColumnIndex("sendUid"));
				o.uid = c.getString(c.getColumnIndex("recevieUid"));
				o.addprice = c.getFloat(c.getColumnIndex("addprice"));
				o.ordertimes = c.getInt(c.getColumnIndex("ordertimes"));
				o.type = c.getInt(c.getColumnIndex("ordertype"));
				o.startHour = c.getInt(c.getColumnIndex("shour"));
				o.endHour = c.getInt(c.getColumnIndex("ehour"));
				list.add(o);
			}
		}
		return list;
	}
	
	public List<Order> findMonthOrders(int firstTime,int lastTime){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<Order> list = null;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_v2 where ordertimes Between ? and ? "
					+ " and recevieUid=?"
					+ " and ordertype in(6,18,4,7,11)", new String[]{(firstTime-1)+"",(lastTime+1)+"",BaseApplication.UID});
			list = new ArrayList<Order>();
			while (c.moveToNext()) {
				Order o = new Order();
				o.orderId = c.getLong(c.getColumnIndex("oid"));
				o.fid = c.getString(c.getColumnIndex("sendUid"));
				o.uid = c.getString(c.getColumnIndex("recevieUid"));
				o.addprice = c.getFloat(c.getColumnIndex("addprice"));
				o.ordertimes = c.getInt(c.getColumnIndex("ordertimes"));
				o.type = c.getInt(c.getColumnIndex("ordertype"));
				o.startHour = c.getInt(c.getColumnIndex("shour"));
				o.endHour = c.getInt(c.getColumnIndex("ehour"));
				// If this column cannot be read the exception is printed and the order is still
				// added with the field left unset.
				try{
					o.update_type_array = c.getString(c.getColumnIndex("update_type_array"));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				list.add(o);
			}
		}
		return list;
	}
	
	/**
	 * Filters by oid only; with several matching rows the loop keeps the last one, and null comes
	 * back when none match.
	 */
	public Order findOrderById(long orderId){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Order o = null;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_v2 where oid=?", new String[]{orderId+""});
			while (c.moveToNext()) {
				o = new Order();
				o.orderId = c.getLong(c.getColumnIndex("oid"));
				o.fid = c.getString(c.getColumnIndex("sendUid"));
				o.uid = c.getString(c.getColumnIndex("recevieUid"));
				o.addprice = c.getFloat(c.getColumnIndex("addprice"));
				o.ordertimes = c.getInt(c.getColumnIndex("ordertimes"));
				o.type = c.getInt(c.getColumnIndex("ordertype"));
				o.startHour = c.getInt(c.getColumnIndex("shour"));
				o.endHour = c.getInt(c.getColumnIndex("ehour"));
				o.update_type_array = c.getString(c.getColumnIndex("update_type_array"));
			}
			c.close();
		}
		return o;
	}
	
	public boolean isWorkingButOut(long orderId){
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from order_v2 where oid=?", new String[]{orderId+""});
			if(c.moveToFirst()){
				System.out.println("cursor.getColumnNames();"+c.getColumnNames());
				// True only when the first matching row stores exactly 1; any other value or no
				// row gives false.
				int workingButOut = c.getInt(c.getColumnIndex("isWorkingbutout"));
				if(workingButOut==1){
					flag = true;
					System.out.println("FUCK："+workingButOut);
				}
			}
		}
		
		return flag;
	}
	
	public void setIsWorkingButOut(int i,long orderid){
		// Clamps to 0 or 1, so 5 becomes 1 and -3 becomes 0, matching the equality check in
		// isWorkingButOut.
		if (i>1) {
			i = 1;
		}else if (i<0) {
			i = 0;
		}
		
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update order_v2 set isWorkingbutout=? where oid=?", new Object[]{i,orderid});
		}
		
	}
	
	/**
	 * Asks the helper for its write and read handles in turn and closes each.
	 */
	public void close(){
		dbOpenHelper.getWritableDatabase().close();
		dbOpenHelper.getReadableDatabase().close();
	}
}

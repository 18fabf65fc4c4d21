/*
 * Keeps the signed-in user's local data in SQLite tables: profile, labels, work history,
 * certificates, bank card, bank details and chat messages. Nearly every method gets a database
 * handle from the shared helper, runs one statement or query, and closes the handle before
 * returning, so no connection stays open between calls. Several tables are treated as holding one
 * record: updates with no where clause rewrite every row, and readers take the first or last row.
 * Whether the user is logged in depends only on the user table holding a non-empty uid. Message
 * rows carry flag and have_looked values that later queries and updates filter on.
 */
package com.eltaro.app.JS.v2.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.bean.ChatMessage;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDao {
	/**
	 * Shared by all methods; each call fetches its own database handle from it.
	 */
	private DBOpenHelper dbOpenHelper;
	private static final String TAG = "UserDao";
	public UserDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 添加银行卡
	 * @param bankCard
	 */
	public void addBankCard(String bankCard) {
		// Adds a row and leaves earlier rows in place; because selectBankCard returns the last
		// row, the newest insert becomes the card that is read back.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into bankCard (bankCard) values (?)", new Object[] { bankCard });
		}
		db.close();
	}

	/**
	 * 查询银行卡（返回最后一条）
	 * @return
	 */
	public String selectBankCard() {
		String bankCard = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from bankCard", null);
			// Each row overwrites the previous value, so the result is the last row in cursor
			// order; an empty table returns "".
			while (cursor.moveToNext()) {
				bankCard = cursor.getString(cursor.getColumnIndex("bankCard"));
			}
			cursor.close();
		}
		db.close();
		return bankCard;
	}

	/**
	 * 删除银行卡
	 */
	public void deleteBankCard() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every stored card, with no filter.
			db.execSQL("delete from bankCard");
		}
		db.close();
	}

	/**
	 * 更新银行卡
	 * @param bankCard
	 */
	public void updateBankCard(String bankCard) {
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Has no where clause, so it rewrites every row; on an empty table nothing
				// changes, so a card must first exist through addBankCard. Any exception is
				// silently ignored.
				db.execSQL("update bankCard  set bankCard=?", new Object[] { bankCard });
			}
			db.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 添加个人信息
	 * 
	 * @param uid
	 * @param name
	 * @param workage
	 * @param phone
	 * @param address
	 * @param selfdesc
	 * @param avatar
	 * @param score
	 * @param volume
	 */
	public void add(String uid, String name, int workage, String phone,
			String address, String selfdesc, String avatar,float score ,float volume) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into user (uid,name,workage,phone,address,selfdesc,avatar,score,volume) values (?,?,?,?,?,?,?,?,?)",
					new Object[] { uid, name, workage, phone, address, selfdesc,
							avatar,score,volume });
		}
		db.close();
	}

	/**
	 * 添加uid
	 * 
	 * @param uid
	 */
	public void addUid(String uid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Inserts a row with only uid set and the other columns at their defaults; this is
			// enough for isLogined to return true.
			db.execSQL("insert into user (uid) values (?)", new Object[] { uid });
		}
		db.close();
	}
	
	/**
	 * 更新地址位置
	 */
	public void updateAdress(String address){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// Changes only rows whose uid equals BaseApplication.UID, so nothing is updated unless
			// that value matches the stored uid.
			db.execSQL("update user set address=? where uid =?",new Object[]{address,BaseApplication.UID});
		}
		db.close();
	}
	
	/**
	 * 更新技师个人信息
	 */
	public void updateTechInfo(User user){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Has no where clause, so every user row is rewritten; avatar, score and volume
				// are left unchanged.
				db.execSQL("update user set name =?,workage =?,phone=?,address =?,selfdesc =?",new Object[]{user.name,user.workage,user.phone,user.address,user.selfdesc});
			}
			db.close();
		} catch (Exception e) {
		}
		
	}
	/**技师更新个人介绍
	 * @param info 所传的内容
	 */
	public void updateTechInfo(String info){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Rewrites selfdesc on every user row and leaves the other columns as they are.
				db.execSQL("update user  set selfdesc=?",new Object[]{info});
			}
			db.close();
		} catch (Exception e) {
		}
		
	}

	/**
	 * 添加个人标签
	 * @param lst
	 */
	public void insertlbl(List lst) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Inserts one row per element and adds to whatever is already there; to replace the label
		// set rather than extend it, call delLbl first.
		for (int i = 0; i < lst.size(); i++) {
			if (db.isOpen()) {
				db.execSQL("insert into personlbl (lbl) values (?)",
						new Object[] { lst.get(i) });
			}
		}
		db.close();
	}
	/**
	 * 删除标签
	 */
	public void delLbl() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from personlbl");
		}
		db.close();
	}

	/**
	 * 查询标签
	 * @return
	 */
	public List<String> selectLbl() {
		List<String> lst = new ArrayList<>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from personlbl", null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("lbl"));
				lst.add(name);
			}
			cursor.close();
		}
		db.close();
		return lst;
	}

	/**
	 * 添加工作经历
	 * @param lst
	 */
	public void insertEx(List<Experience> lst) {
		// For a null or empty list the database is never opened.
		if(lst !=null && lst.size() !=0){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 0; i < lst.size(); i++) {
			if (db.isOpen()) {
				// The stime field is stored in the column named time, and etime in etime; findEx
				// reverses this mapping.
				db.execSQL(
						"insert into experience (time,address,dept,etime) values (?,?,?,?)",
						new Object[] { lst.get(i).stime, lst.get(i).address,
								lst.get(i).dept, lst.get(i).etime });
			}
		}
		db.close();
		}
	}
	
	/**
	 * 删除工作经历
	 */
	public void delEx() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from experience");
		}
		db.close();
	}

	/**
	 * 查询工作经历
	 * @return
	 */
	public ArrayList<Experience> findEx() {
		ArrayList<Experience> lst = new ArrayList<>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from experience", null);
			while (cursor.moveToNext()) {
				Experience e = new Experience();
				// Reads the time column back into stime, matching the mapping used by insertEx.
				e.stime = cursor.getString(cursor.getColumnIndex("time"));
				e.etime = cursor.getString(cursor.getColumnIndex("etime"));
				e.address = cursor.getString(cursor.getColumnIndex("address"));
				e.dept = cursor.getString(cursor.getColumnIndex("dept"));
				lst.add(e);
			}
			cursor.close();
		}
		db.close();
		return lst;
	}
	/**
	 * 添加证书
	 */
	public void insertCart(List<String> lst){
		// For a null or empty list nothing happens.
		if(lst !=null && lst.size()!=0){
		for(int i =0;i<lst.size();i++){
			try {
				// Opens and closes the database once per element; a failure on one element is
				// printed and the loop goes on with the next.
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				// Entries equal to the literal "url" are skipped and not stored.
				if(db.isOpen()&&!"url".equals(lst.get(i))){
					db.execSQL("insert into certificate (cert)  values (?)", new Object[]{lst.get(i)});
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	}
	
	/**
	 * 删除证书
	 */
	public void delCart(){
		// The handle is obtained outside the try so that the catch block can also close it.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			if(db.isOpen()){
				db.execSQL("delete from certificate");
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
		}
	
	}
	
	/**
	 * 查询证书
	 * @return
	 */
	public List<String> findCart(){
		List<String> list = new ArrayList<>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		try {
			if(db.isOpen()){
				Cursor cursor = db.rawQuery("select * from certificate", null);
				while (cursor.moveToNext()) {
					 // Each certificate row gives one string, in cursor order.
					 String cart =cursor.getString(cursor.getColumnIndex("cert"));
					 list.add(cart);
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			db.close();
		}
	
		return list;
	}

	/**
	 * 查询个人信息
	 * @return
	 */
	public User findUser() {
		User u = new User();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Only the first row is read; any further rows are ignored, and an empty table returns
			// a User with default fields.
			Cursor cursor = db.rawQuery("select * from user", null);
			if (cursor.moveToFirst()) {
				u.uid = cursor.getString(cursor.getColumnIndex("uid"));
				System.out.println(u.uid);
				u.name = cursor.getString(cursor.getColumnIndex("name"));
				u.workage = cursor.getInt(cursor.getColumnIndex("workage"));
				u.phone = cursor.getString(cursor.getColumnIndex("phone"));
				u.address = cursor.getString(cursor.getColumnIndex("address"));
				u.selfdesc = cursor.getString(cursor.getColumnIndex("selfdesc"));
				u.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				// score and volume are read as text and parsed only when non-empty; otherwise the
				// User's defaults stay. Example: stored "4.5" becomes score 4.5f.
				if (!TextUtils.isEmpty(cursor.getString(cursor
						.getColumnIndex("score")))) {
					u.score = Float.parseFloat(cursor.getString(cursor
							.getColumnIndex("score")));
				}
				if (!TextUtils.isEmpty(cursor.getString(cursor
						.getColumnIndex("volume")))) {
					u.volume = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("volume")));
				}
			}
			cursor.close();
		}
		db.close();
		return u;
	}

	/**
	 * 查找用户的uid
	 * @return
	 */
	public String findUserId() {
		// "" means no user row; isLogined depends on this.
		String uid = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user", new String[] {});
			if (cursor.moveToFirst()) {
				uid = cursor.getString(cursor.getColumnIndex("uid"));
			}
		}
		db.close();
		return uid;
	}


	/**
	 * 删除整个user表
	 */
	public void delete() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from user ", new Object[] {});
		}
		db.close();
	}

	/**
	 * 是否登录
	 *
	 * @return
	 */
	public boolean isLogined() {
		boolean result = false;
		String uid = findUserId();
		// Any non-empty uid, including one stored by addUid alone, counts as logged in.
		if (uid.length() != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取用户的uid
	 * @return
	 */
	public String getUid() {
		// Gives the same result as findUserId and also logs the uid.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String uid = "";
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user", new String[] {});
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("uid");
				uid = cursor.getString(index);
				Log.i(TAG, "uid =" + uid);
			}
		}
		db.close();
		return uid;
	}
	/**
	 * 更新用户介绍和家庭地址
	 * @param address
	 * @param desc
	 */
	public void updateInfo(String  address,String desc){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Has no where clause, so it sets selfdesc and address on every user row; errors
				// are ignored.
				db.execSQL("update user  set selfdesc=?,address=?",new Object[]{desc,address});
			}
			db.close();
		} catch (Exception e) {
		}
	
	}
	/**
	 * 更新用户介绍
	 * @param desc
	 */
	public void updateInfo(String  desc){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Rewrites selfdesc on every user row; errors are ignored.
				db.execSQL("update user  set selfdesc=?",new Object[]{desc});
			}
			db.close();
		} catch (Exception e) {
		}
	
	}
	
	/**
	 * 更新工龄
	 * @param year
	 */
	public void updateInfo(int  year){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Rewrites workage on every user row; errors are ignored.
				db.execSQL("update user  set  workage=?",new Object[]{year});
			}
			db.close();
		} catch (Exception e) {
		}
	
	}
	
	/**通讯消息插入
	 * @param oid
	 * @param msg 信息
	 * @param flag 标记
	 * @param date 时间 
	 */
	public void insertChar(String oid ,String msg,int flag,String date){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	    if (db.isOpen()) {
			// The date string is stored as given; findChat sorts on this column.
			db.execSQL("insert into communication (oid,msg,flag,time) values (?,?,?,?)",new Object[]{oid,msg,flag,date});
	    }
	    db.close();
	}
	/**
		 * 消息插入，默认未读
		 * @param uid 
		 * @param msgType 消息类型
		 * @param oid
		 * @param sid
		 * @param type
		 * @param msg  
		 * @param flag
		 * @param date
		 * @param ordertime
		 */
	    
	public void insertMessage(String uid ,int msgType ,String oid, String sid,int type , String msg,int flag ,String date,long ordertime){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// have_looked is always 0 here, so each new message stays unread until
			// setMsgHaveLooked marks its oid.
			db.execSQL("insert into messageinfo (uid,msgtype,oid,sid,type,msg,flag,time,ordertime,have_looked) values (?,?,?,?,?,?,?,?,?,?)",
					new Object[] { uid,msgType, oid, sid,type, msg, flag, date,ordertime,0});
		}
		db.close();
	}
	    
/**查询消息列表（排除flag为0和2的消息，按时间倒序）
 * @return
 */
public List<ChatMessage> findMsgInfo(String uid){
	List<ChatMessage> lstMsgs = new ArrayList<>();
	SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
	if(db.isOpen()){
		// Leaves out rows flagged 0 or 2, so messages moved to flag 2 by updEqualsMeg disappear
		// from this list. Rows are ordered by time, newest first.
		Cursor cursor = db .rawQuery("select * from messageinfo "
					+ " where uid=? and flag!=0 and flag!=2 order by time desc", new String[]{uid});
		while( cursor.moveToNext()){
			ChatMessage msg = new ChatMessage();
			msg.msgType =cursor.getInt(cursor.getColumnIndex("msgtype"));
	 		msg.oid = cursor.getString(cursor.getColumnIndex("oid"));
			msg.uid = cursor.getString(cursor.getColumnIndex("uid"));
	 		// type and flag are read as strings and parsed; non-numeric text throws
	 		// NumberFormatException and aborts the whole query.
	 		msg.orderType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
			msg.message = cursor.getString(cursor.getColumnIndex("msg"));
			msg.sid =cursor.getString(cursor.getColumnIndex("sid"));
			msg.isSelf = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
			msg.ordertime = cursor.getInt(cursor.getColumnIndex("ordertime"));

			// The time column must hold epoch milliseconds as text. It is formatted in the
			// device's default time zone with two spaces between the date and the time; for
			// example, 1000 is one second after the epoch.
			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			@SuppressWarnings("deprecation")
			Date curDate = new Date(time);
			String str = formatter.format(curDate);
			msg.time =  str;

		lstMsgs.add(msg);
		}
		cursor.close();
	}
   	db.close();
   	return lstMsgs;
}


/**查询某个oid下msgtype为1的消息，按时间排序
 * @return
 */
public List<ChatMessage> findMsgInfo(String uid,String oid){
	List<ChatMessage> lstMsgs = new ArrayList<>();
	SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
	if(db.isOpen()){
		Cursor cursor = db.rawQuery("select * from messageinfo "
					+ " where uid=? and oid=? and msgtype=1 order by time ", new String[]{uid,oid});
		while(cursor.moveToNext()){
			ChatMessage msg = new ChatMessage();
			msg.uid =cursor.getString(cursor.getColumnIndex("uid"));
			msg.msgType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("msgtype")));
			msg.oid = cursor.getString(cursor.getColumnIndex("oid"));
			msg.sid = cursor.getString(cursor.getColumnIndex("sid"));
			msg.orderType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")) );
			msg.message = cursor.getString(cursor.getColumnIndex("msg"));
			msg.isSelf  = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
			msg.time =	cursor.getString(cursor.getColumnIndex("time"));
			msg.havaLooked = cursor.getInt(cursor.getColumnIndex("have_looked"));
			lstMsgs.add(msg);
		}
		cursor.close();
	}
   	db.close();
   	return lstMsgs;
	}
/**通讯消息查询
 * @return
 */
public List<ChatMessage> findChat(){
	List<ChatMessage> lstMsgs = new ArrayList<>();
	SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
	if(db.isOpen()){
		// Always filters on oid "0"; only oid and message are set on each result.
		Cursor cursor = db .rawQuery("select * from communication"
					+ " where oid=? order by time ", new String[]{"0"});
		while(cursor.moveToNext()){
			ChatMessage msg = new ChatMessage();
 			msg.oid = cursor.getString(cursor.getColumnIndex("oid"));
			msg.message = cursor.getString(cursor.getColumnIndex("msg"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
		lstMsgs.add(msg);
		}
		cursor.close();
	}
   	db.close();
   	return lstMsgs;
	}

/**
 *删除单独某条消息
 * @param oid
 * @param sid
 */
public void deleteMsg(String oid,String sid){
	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	if(db.isOpen()){
		// Deletes only the rows that match both oid and sid.
		db.execSQL("delete from messageinfo where oid=? and sid=? ",new Object[]{oid,sid});
	}
	db.close();
}

	/**	设置消息为已读
	 * @param oid
	 */
	public void setMsgHaveLooked(String oid){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// Marks every message with this oid as read, whatever its uid.
			db.execSQL("update messageinfo set have_looked=? where oid=?",new Object[]{1,oid});
		}
		db.close();

	}

	/**
	 * 添加我的银行信息
	 * @param b
	 */
	public void addBank(Bank b){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// Inserts a new row without removing an existing one for the same uid; findBankInfo
			// reads only the first match.
			db.execSQL("insert into bank_info (uid,alipay,weixin,balance,bank,bankcard) values (?,?,?,?,?,?)" ,
					new Object[]{b.uid,b.alipay,b.weixin,b.balance,b.bank,b.bankCard});
		}
		db.close();
	}

	/**
	 * 删除银行表中信息
	 * @param uid
	 */
	public void deleteBank(String uid){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes every bank_info row for this uid.
			db.execSQL("delete from bank_info where uid=?" ,
					new Object[]{uid});
		}
		db.close();
	}

	/**
	 * 查询表中信息
	 */
	public Bank findBankInfo(String uid){
		Bank b = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if(db.isOpen()){
			// Returns null when the uid has no row, so callers must check before use.
			Cursor cursor = db.rawQuery("select * from bank_info  where uid=?", new String[]{uid});
			if(cursor.moveToFirst()){
				  	b = new Bank();
				 b.uid =  cursor.getString(cursor.getColumnIndex("uid"));
				 b.alipay =  cursor.getString(cursor.getColumnIndex("alipay"));
				 b.weixin =  cursor.getString(cursor.getColumnIndex("weixin"));
				 b.balance   =  cursor.getFloat(cursor.getColumnIndex("balance"));
				 b.bank =  cursor.getString(cursor.getColumnIndex("bank"));
				 b.bankCard =  cursor.getString(cursor.getColumnIndex("bankcard"));
			}
			cursor.close();
		}
		return  b;

	}
	/**更新账户余额
	 * @param balance
	 * @param targetUid
	 */
	public void updatebalance(float balance ,String targetUid){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Changes only the row for targetUid; if no such row exists nothing changes, and
				// errors are ignored.
				db.execSQL("update bank_info  set  balance=? where uid=?",new Object[]{balance,targetUid});
			}
			db.close();
		} catch (Exception e) {
		}
	
	}
	/**设置银行信息
	 * @param bankName 银行
	 * @param bankCard 卡号
	 * @param targetUid 目标
	 */
	public void updateBankInfo(String bankName ,String bankCard,String targetUid){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Sets bank name and card number only on targetUid's row; errors are ignored.
				db.execSQL("update bank_info  set bank=?,bankcard=? where uid=?",new Object[]{bankName,bankCard,targetUid});
			}
			db.close();
		} catch (Exception e) {
		}
	
	}

	/**
	 * 将该oid下flag为1的消息改为flag为2
	 * @param otherId
	 */

	public void updEqualsMeg(String otherId){
		try {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if(db.isOpen()){
				// Moves this oid's flag 1 rows to flag 2, which hides them from findMsgInfo(uid);
				// rows with other flags stay untouched.
				db.execSQL("update messageinfo set flag=2 where oid=? and flag==1",new Object[]{otherId});
			}
			db.close();
		} catch (Exception e) {

		}

	}


	/**	删除对话
	 * @param oid
	 * @param orderType
	 */
	public void deleteMsg(String oid,int orderType){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// Deletes every message for the oid with that order type, unlike the overload that
			// targets one sid.
			db.execSQL("delete from messageinfo where oid=? and type= ? ",new Object[]{oid,orderType});
		}
		db.close();
	}

}

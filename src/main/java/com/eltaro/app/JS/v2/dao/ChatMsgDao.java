/*
 * Stores and queries chatmsg rows through one static DBOpenHelper bound to the application
 * context. addMsg inserts a message, then finds the new msgid by reloading every message of the
 * same order and taking the last one. The read methods map each column by name into a ChatMsg:
 * findMsgByOid returns one order's messages, and findChatGroupByOrderId returns one row per order
 * for the current BaseApplication.UID. updateHasSentByMid sets the send flag on the current user's
 * own message.
 */
package com.eltaro.app.JS.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：发送聊天信息操作
 */
public class ChatMsgDao {
    /**
     * Shared by every method here, so close() below closes the databases that all the other
     * methods hand out from this helper.
     */
    private static DBOpenHelper HELPER = new DBOpenHelper(BaseApplication.BASE_CONTEXT);

    /**
     * Returns the msgid of the inserted row. The twelve values bind in column order, and the flag
     * column is spelled hasent in every query, so the spelling must stay the same throughout.
     */
    public static int addMsg(ChatMsg chatMsg) {
        SQLiteDatabase database = HELPER.getWritableDatabase();
        if (database.isOpen()) {
            database.execSQL(
                    "insert into chatmsg (sid,uid,msg,oid,customername,messagetime,avatar,ordertime,starthour,endhour,hasent,orderstate) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            chatMsg.sid, chatMsg.uid, chatMsg.msgContent,
                            chatMsg.orderId, chatMsg.customerName,
                            chatMsg.messageTime, chatMsg.avatar, chatMsg.ordertime,
                            chatMsg.startHour, chatMsg.endHour,
                            chatMsg.hasSent, chatMsg.orderstate });
        }
        database.close();
        // Runs after close(); findMsgByOid reopens a database through the helper. The lookup
        // relies on the insert having produced a row for this orderId; with rows 3, 7 and 12 for
        // that oid it returns 12.
        return findLastChat(chatMsg.orderId).mid;
    }

    /**
     * Never returns null: when no row has this msgid, or the database is not open, the result is a
     * fresh ChatMsg with its defaults (mid 0, hasSent 1, orderstate -1), so callers must check mid
     * instead.
     */
    public static ChatMsg findChatMsgById(int mid) {
        ChatMsg chatMsg = new ChatMsg();
        SQLiteDatabase database = HELPER.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select * from chatmsg where msgid=?",
                    new String[] { String.valueOf(mid) });
            if (cursor.moveToFirst()) {
                chatMsg.mid = cursor.getInt(cursor.getColumnIndex("msgid"));
                chatMsg.sid = cursor.getString(cursor.getColumnIndex("sid"));
                chatMsg.uid = cursor.getString(cursor.getColumnIndex("uid"));
                chatMsg.msgContent = cursor.getString(cursor.getColumnIndex("msg"));
                chatMsg.orderId = cursor.getLong(cursor.getColumnIndex("oid"));
                chatMsg.customerName = cursor.getString(cursor.getColumnIndex("customername"));
                chatMsg.messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                chatMsg.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                chatMsg.ordertime = cursor.getLong(cursor.getColumnIndex("ordertime"));
                chatMsg.startHour = cursor.getInt(cursor.getColumnIndex("starthour"));
                chatMsg.endHour = cursor.getInt(cursor.getColumnIndex("endhour"));
                // Read from the hasent column; per ChatMsg, 1 means the server received the
                // message and -1 means it did not.
                chatMsg.hasSent = cursor.getInt(cursor.getColumnIndex("hasent"));
                chatMsg.orderstate = cursor.getInt(cursor.getColumnIndex("orderstate"));
            }
            cursor.close();
        }
        return chatMsg;
    }

    /**
     * Returns one order's messages oldest first by msgid. The result is an empty list when there
     * are none, and null when the database is not open.
     */
    public static List<ChatMsg> findMsgByOid(long oid) {
        List<ChatMsg> list = null;
        SQLiteDatabase database = HELPER.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery("select * from chatmsg where oid = ? order by msgid asc",
                    new String[] { String.valueOf(oid) });
            list = new ArrayList<ChatMsg>();
            while (cursor.moveToNext()) {
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.mid = cursor.getInt(cursor.getColumnIndex("msgid"));
                chatMsg.sid = cursor.getString(cursor.getColumnIndex("sid"));
                chatMsg.uid = cursor.getString(cursor.getColumnIndex("uid"));
                chatMsg.msgContent = cursor.getString(cursor.getColumnIndex("msg"));
                chatMsg.orderId = cursor.getLong(cursor.getColumnIndex("oid"));
                chatMsg.customerName = cursor.getString(cursor.getColumnIndex("customername"));
                chatMsg.messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                chatMsg.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                chatMsg.ordertime = cursor.getLong(cursor.getColumnIndex("ordertime"));
                chatMsg.startHour = cursor.getInt(cursor.getColumnIndex("starthour"));
                chatMsg.endHour = cursor.getInt(cursor.getColumnIndex("endhour"));
                chatMsg.hasSent = cursor.getInt(cursor.getColumnIndex("hasent"));
                chatMsg.orderstate = cursor.getInt(cursor.getColumnIndex("orderstate"));
                list.add(chatMsg);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Returns one entry per oid for the current BaseApplication.UID, excluding orderstate 4 and
     * the default -1, newest first by messagetime. With group by and select *, SQLite decides
     * which row stands for each group, so it need not be the newest message of that order.
     */
    public static List<ChatMsg> findChatGroupByOrderId() {
        List<ChatMsg> list = null;
        SQLiteDatabase database = HELPER.getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery(
                    "select * from chatmsg  where uid=? and orderstate <>4 and orderstate <>-1 group by oid order by messagetime desc ",
                    new String[] { BaseApplication.UID });
            list = new ArrayList<ChatMsg>();
            while (cursor.moveToNext()) {
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.mid = cursor.getInt(cursor.getColumnIndex("msgid"));
                chatMsg.sid = cursor.getString(cursor.getColumnIndex("sid"));
                chatMsg.uid = cursor.getString(cursor.getColumnIndex("uid"));
                chatMsg.msgContent = cursor.getString(cursor.getColumnIndex("msg"));
                chatMsg.orderId = cursor.getLong(cursor.getColumnIndex("oid"));
                chatMsg.customerName = cursor.getString(cursor.getColumnIndex("customername"));
                chatMsg.messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                chatMsg.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                chatMsg.ordertime = cursor.getLong(cursor.getColumnIndex("ordertime"));
                chatMsg.startHour = cursor.getInt(cursor.getColumnIndex("starthour"));
                chatMsg.endHour = cursor.getInt(cursor.getColumnIndex("endhour"));
                chatMsg.hasSent = cursor.getInt(cursor.getColumnIndex("hasent"));
                chatMsg.orderstate = cursor.getInt(cursor.getColumnIndex("orderstate"));
                list.add(chatMsg);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Updates only rows this user sent, where sid equals BaseApplication.UID; a mid from another
     * sender is left unchanged. The database is left open.
     */
    public static void updateHasSentByMid(int hasSent, int mid) {
        SQLiteDatabase database = HELPER.getWritableDatabase();
        if (database.isOpen()) {
            database.execSQL("update chatmsg set hasent=? where msgid=? and sid=?",
                    new Object[] {hasSent, mid, BaseApplication.UID });
        }
    }

    /**
     * Takes the last element of the msgid-ascending list, the highest msgid for oid. It throws
     * IndexOutOfBoundsException for an order with no messages, and NullPointerException if
     * findMsgByOid returned null.
     */
    public static ChatMsg findLastChat(long oid) {
        List<ChatMsg> msgs = findMsgByOid(oid);
        return msgs.get(msgs.size() - 1);
    }

    /**
     * Closes both handles the helper returns; later calls reopen them through getReadableDatabase
     * or getWritableDatabase.
     */
    public static void close()
    {
        HELPER.getReadableDatabase().close();
        HELPER.getWritableDatabase().close();
    }
}

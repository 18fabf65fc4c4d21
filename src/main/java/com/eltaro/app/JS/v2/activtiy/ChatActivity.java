/*
 * Runs the chat screen for one order: it loads the order's stored messages into a list, sends new
 * ones as protobuf bytes posted on EventBus, and shows or dials the two parties' phone numbers.
 * Each sent message is stored with hasSent 0 and kept in the chatMsg field. A later EventBus event
 * of type 1002 marks that message sent in memory and in the database. Unsent rows are posted again
 * on create and on every resume. UI refreshes go through a Handler built in a field initializer,
 * so EventBus callbacks can update the list from any thread.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ChatMsg;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.ChatMsgDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Op;

public class ChatActivity extends BaseActivity {

    private EditText mMsgEdit;
    /**
     * The message the next type-1002 event will mark as sent; sendMeg and repostNotSent both
     * reassign it.
     */
    private ChatMsg chatMsg;
    /**
     * Backs the adapter directly, so adding to this list and then refreshing the adapter is how
     * rows appear.
     */
    private List<ChatMsg> chatMsgs;
    private ListView mListView;
    public static ChatAdapter mAdapter;
    /**
     * Gets one holder appended on every getView call.
     */
    private List<HolderView> mChatViewsRight = new ArrayList<>();

    /**
     * Created with the activity, so its callback runs on the main thread even when the message
     * comes from an EventBus thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {//更新数据
            mAdapter.notifyDataSetChanged();
            // 110 also clears the input box; other codes such as 21 only refresh the list.
            if (msg.what == 110) {
                mMsgEdit.setText("");

            }
            return false;
        }
    });
    /**
     * -1 when the intent has no orderId extra.
     */
    private long oid;
    private String fid;
    private int orderstate;
    private long ordertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mListView = (ListView) findViewById(R.id.lv_chat);
        mMsgEdit = (EditText) findViewById(R.id.edt_msg_content);

        //获取orderid
        oid = getIntent().getLongExtra("orderId", -1l);
        //获取fid
        fid = getIntent().getStringExtra("fid");
        //获取进来时候的订单状态
        orderstate = getIntent().getIntExtra("orderstate", -1);
        //获取订单时间
        ordertime = getIntent().getLongExtra("ordertime", 0);
        tel_num1 = getIntent().getStringExtra("serverMobile");
        tel_num2 = getIntent().getStringExtra("usertel");

        //查询并设置聊天数据
        EventBus.getDefault().register(this);
        // Must be filled before repostNotSent and before onEvent can append to it.
        chatMsgs = ChatMsgDao.findMsgByOid(oid);
        mAdapter = new ChatAdapter(chatMsgs);
        mListView.setAdapter(mAdapter);
        // With more than 8 messages the list is pinned to the bottom so the newest are visible;
        // with 8 or fewer it fills from the top.
        if (chatMsgs.size() > 8){
            mListView.setStackFromBottom(true);
        }

        setTitleName("联系Ta");

        setRightTips("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_phone(v);
            }
        });

        // Starts a background thread that sleeps in 5-second steps until this activity is
        // destroyed.
        new Thread(new ClearNotSent()).start();

        repostNotSent(chatMsgs);

        // Calling the server is only needed when no server phone came in the intent; the response
        // fills both numbers.
        if (TextUtils.isEmpty(tel_num1)){
            loadingOrderInfo(oid);
        }
    }

    //发送消息
    public void sendMeg(View view) {
        String content = mMsgEdit.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and sends nothing.
        if (!TextUtils.isEmpty(content)) {
            User user1 = new UserDao(mCtx).findUser();
            // The payload is a list wrapper holding exactly one message, the same shape
            // repostNotSent builds.
            Msg.cs_msgtolist.Builder builder = Msg.cs_msgtolist.newBuilder();
            Msg.cs_msgtomsg.Builder builder1 = Msg.cs_msgtomsg.newBuilder();
            builder1.setMsg(content);
            builder1.setOrderid(oid);//orderId
            builder1.setSid(BaseApplication.UID);//发送方
            builder1.setUid(fid);//接收方
            builder.addList(builder1.build());
            byte[] byteArray = builder.build().toByteArray();

            //显示到当前界面,并且保存数据库
            chatMsg = new ChatMsg();
            chatMsg.sid = BaseApplication.UID;
            chatMsg.uid = fid;
            chatMsg.orderId = oid;
            chatMsg.msgContent = content;
            chatMsg.avatar = user1.avatar;
            // 0 means unsent. The adapter then shows the progress bar, and repostNotSent reposts
            // it.
            chatMsg.hasSent = 0;

            chatMsg.orderstate = orderstate;
            chatMsg.ordertime = ordertime;

            // Added to the list before the insert, so the row is on screen even before it has a
            // database id.
            chatMsgs.add(chatMsg);

            long mid = ChatMsgDao.addMsg(chatMsg);//插入数据

            // The mid is used later by updateHasSentByMid; a row id above Integer.MAX_VALUE would
            // wrap in this cast.
            chatMsg.mid = (int) mid;

            handler.sendEmptyMessage(110);

            // Type 1002 is also the event type that onEvent treats as the send acknowledgement.
            MsgEvent msgEvent = new MsgEvent(1002, byteArray, MsgEvent.SEND_TO_DATA_FOR_SOEKET);
            EventBus.getDefault().post(msgEvent);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds the send payload from each stored row whose hasSent is 0 and posts it again.
     * chatMsg ends up pointing at the last such row, and any exception stops the loop and is only
     * printed.
     */
    private void repostNotSent(List<ChatMsg> chatMsgs){
        try {
            if (chatMsgs.size() != 0) {
                for (ChatMsg c : chatMsgs) {
                    if (c.hasSent == 0) {
                        chatMsg = c;
                        Msg.cs_msgtolist.Builder builder = Msg.cs_msgtolist.newBuilder();
                        Msg.cs_msgtomsg.Builder builder1 = Msg.cs_msgtomsg.newBuilder();
                        builder1.setMsg(chatMsg.msgContent);
                        builder1.setOrderid(chatMsg.orderId);//orderId
                        builder1.setSid(chatMsg.sid);//发送方
                        builder1.setUid(chatMsg.uid);//接收方
                        builder.addList(builder1.build());
                        byte[] byteArray = builder.build().toByteArray();
                        MsgEvent msgEvent = new MsgEvent(1002, byteArray, MsgEvent.SEND_TO_DATA_FOR_SOEKET);
                        EventBus.getDefault().post(msgEvent);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The checkboxes and rows are fields so each row's click listener can reach the other row's
     * views.
     */
    CheckBox ch1;
    CheckBox ch2;
    RelativeLayout rl1;
    RelativeLayout rl2;

    private TextView phone1;
    private TextView phone2;
    /**
     * tel_num1 comes from the serverMobile extra or the order's owner info; tel_num2 comes from
     * usertel or the order's server info.
     */
    private String tel_num1;
    private String tel_num2;

    /**
     * ACTION_CALL dials immediately rather than opening the dialer, which needs the CALL_PHONE
     * permission.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Inflates a new dialog on each tap, showing whatever numbers the fields hold at that moment.
     * If the server lookup has not answered yet, those may still be empty.
     */
    private void call_phone(View view) {
        final View layout = getLayoutInflater().inflate(R.layout.dialog_call_phone, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).show();
        phone1 = (TextView) layout.findViewById(R.id.phone1);
        phone1.setText(tel_num1);
        phone2 = (TextView) layout.findViewById(R.id.phone2);
        phone2.setText(tel_num2);

        ch1 = (CheckBox) layout.findViewById(R.id.ch_1);
        ch2 = (CheckBox) layout.findViewById(R.id.ch_2);
        layout.findViewById(R.id.ch_2);
        rl1 = (RelativeLayout) layout.findViewById(R.id.rl_1);

        // rl2 is only assigned below, but it is set before the dialog can deliver any click.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch1.setChecked(true);
                ch2.setChecked(false);
                ch2.setBackgroundResource(R.drawable.btn_lianxita);
                ch1.setBackgroundResource(R.drawable.btn_lianxita_sel);
                rl1.setBackgroundColor(Color.parseColor("#50C0EE"));
                rl2.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        rl2 = (RelativeLayout) layout.findViewById(R.id.rl_2);
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch1.setChecked(false);
                ch2.setChecked(true);
                rl1.setBackgroundColor(Color.parseColor("#ffffff"));
                rl2.setBackgroundColor(Color.parseColor("#50C0EE"));
                ch1.setBackgroundResource(R.drawable.btn_lianxita);
                ch2.setBackgroundResource(R.drawable.btn_lianxita_sel);
            }
        });
        Button call = (Button) layout.findViewById(R.id.call_bt);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither box has been checked, this falls through and dials the second number.
                if (ch1.isChecked()){
                    callPhone(tel_num1);
                }else {
                    callPhone(tel_num2);
                }
            }
        });
        Button cancel = (Button) layout.findViewById(R.id.cancel_bt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The request body is the GET_ORDER request code merged with the serialized get_action. Only
     * an sc_orderinfo reply sets the numbers; other replies and errors change nothing.
     */
    private void loadingOrderInfo(long id) {
        Op.get_action.Builder builder = Op.get_action.newBuilder();
        builder.setId(id);
        final byte[] resualt = builder.build().toByteArray();
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf proBuf) {
                if (proBuf.getObj() instanceof Op.sc_orderinfo) {
                    final Op.sc_orderinfo info = (Op.sc_orderinfo) proBuf.getObj();
                    //保存双方的电话号码
                    tel_num1 = info.getOinfo().getPhone();
                    tel_num2 = info.getSinfo().getMobile();
                }
            }

            @Override
            public void err(ProBuf proBuf) {

            }
        });
    }

    private class HolderView {
        TextView holderMessageTv;
        CircleImageView avatarIv;
        ProgressBar progressBar;
    }

    /**
     * Two row types are used: type 0 for the current user's messages, with a progress bar, and
     * type 1 for the other party's.
     */
    public class ChatAdapter extends BaseAdapter {
        private List<ChatMsg> mList;

        public ChatAdapter(List<ChatMsg> list) {
            this.mList = list;
        }


        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Declaring two types makes ListView recycle a row only into a row of the same type,
            // so a left row never arrives with a progressBar.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            //sid 与当前用户的UID相同，则说明是自己发的信息，否则是通信对象发的消息
            return mList.get(position).sid.equals(BaseApplication.UID) ? 0 : 1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMsg chatMsg = mList.get(position);
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();

                //根据当前项的type来判断如何加载item
                if (getItemViewType(position) == 0) {
                    convertView = View.inflate(mCtx, R.layout.chatting_item_right, null);
                    //只有右边的才有需要重新加载的progressbar
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pg_chat);
                } else {
                    convertView = View.inflate(mCtx, R.layout.chatting_item_left, null);
                }
                holder.holderMessageTv = (TextView) convertView.findViewById(R.id.message);
                holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.icon_heads);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            try {
                // An empty avatar skips loading, so a recycled row keeps the previous row's image.
                if (!TextUtils.isEmpty(chatMsg.avatar)) {
                    Picasso.with(mCtx).load(chatMsg.avatar).error(R.drawable.touxiang_girl).into(holder.avatarIv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.holderMessageTv.setText(chatMsg.msgContent);
            //已经发送的消息返回为不显示重新加载progressbar
            mChatViewsRight.add(holder);
            // Only right-hand rows have a progress bar; it is visible while the message is still
            // unsent (hasSent 0).
            if (holder.progressBar != null) {
                if (chatMsg.hasSent == 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    // 查看订单详情
    public void onCheckOrderDetail(View v) {
        Intent intent = new Intent(this, ChargeDetailNewActivity.class);
        intent.putExtra("orderId", oid);
        startActivity(intent);
    }

    @Override
    public void onEvent(MsgEvent event) {
        // Only chat events for this screen's order are handled; the new row is read back as the
        // latest stored chat for that order.
        if (event.type == MsgEvent.Event_Chat && event.orderId == oid) {
            chatMsgs.add(ChatMsgDao.findLastChat(event.orderId));
            handler.sendEmptyMessage(21);
        }
        // Any 1002 event marks whichever message chatMsg currently points to, in memory and in the
        // database; before this screen has sent or reposted anything there is none to mark.
        if (event.type == 1002 && chatMsg != null) {
            chatMsg.hasSent = 1;

            ChatMsgDao.updateHasSentByMid(1, chatMsg.mid);
            handler.sendEmptyMessage(110);
            System.out.println("刷新了对话");
        }
    }

    @Override
    public void onEventMainThread(MsgEvent event) {
    }

    @Override
    protected void onPause() {
        // Closes the message database on every pause; onResume calls repostNotSent, which only
        // reads the in-memory list.
        ChatMsgDao.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posts unsent messages again each time the screen returns to the foreground, in addition
        // to the call in onCreate.
        repostNotSent(chatMsgs);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Wakes every 5 seconds until this screen is destroyed, then ends.
     */
    private class ClearNotSent implements Runnable {

        @Override
        public void run() {
            // isDestroyed is checked only after each sleep, so the thread ends up to 5 seconds
            // after the activity is destroyed. An interrupt is printed and the loop keeps running.
            while (!isDestroyed()) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

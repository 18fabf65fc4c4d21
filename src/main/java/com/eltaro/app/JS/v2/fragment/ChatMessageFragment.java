/*
 * Lists one chat entry per order, loaded with ChatMsgDao.findChatGroupByOrderId. The list reloads
 * in onResume and 200 ms after each MsgEvent, each time with a new adapter over the new list. The
 * fragment registers with EventBus in onCreateView and unregisters in onDestroy. Tapping a row
 * removes that order from BaseApplication.mNotifyOrderIds and opens ChatActivity. Rows for orders
 * still in that set get a badge on the avatar.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ChatMsg;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.dao.ChatMsgDao;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.view.BadgeView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatMessageFragment extends Fragment {

	private View mView;
	/**
	 * Each reload reassigns this field before a new adapter is set, because the adapter reads it
	 * directly.
	 */
	private List<ChatMsg> mChatMsgs = new ArrayList<>();
	private ListView mListView;
	private ChatMassageAdapter mAdapter;
	private View nothing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_chatmessage, null);
		mListView = (ListView) mView.findViewById(R.id.content_listview);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		mChatMsgs = ChatMsgDao.findChatGroupByOrderId();
		nothing = mView.findViewById(R.id.nothing);
		mAdapter = new ChatMassageAdapter();
		mListView.setAdapter(mAdapter);
		
		// The empty placeholder is set from the list loaded at view creation.
		if(mChatMsgs.size() == 0) {
			nothing.setVisibility(View.VISIBLE);
		} else {
			nothing.setVisibility(View.GONE);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Row position equals list index, because the adapter maps position to mChatMsgs
				// directly.
				ChatMsg chatMsg =  mChatMsgs.get(position);
				// Removing the id means the row's badge is not drawn on its next bind, for example
				// after onResume reloads the list.
				BaseApplication.mNotifyOrderIds.remove(chatMsg.orderId);
				Intent intent = new Intent(getActivity() , ChatActivity.class);
				intent.putExtra("orderId", chatMsg.orderId);
				intent.putExtra("orderstate", chatMsg.orderstate);
				intent.putExtra("ordertime", chatMsg.ordertime);
				// The sender id sid is passed under the key "fid".
				intent.putExtra("fid", chatMsg.sid);
				startActivity(intent);
			}
		});
		return mView;
	}

	public void onEvent(MsgEvent event) {
		int type = event.type;
	}

	/**
	 * EventBus delivers this on the main thread, so the new Handler posts to the main looper; the
	 * list reloads 200 ms later.
	 */
	public void onEventMainThread(MsgEvent event) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mChatMsgs = ChatMsgDao.findChatGroupByOrderId();
				mAdapter = new ChatMassageAdapter();
				mListView.setAdapter(mAdapter);
			}
		},200);
	}
	
	@Override
	public void onResume() {
		// Reloads before super.onResume, so a badge cleared by a tap is gone on return from
		// ChatActivity.
		mChatMsgs = ChatMsgDao.findChatGroupByOrderId();
		mAdapter = new ChatMassageAdapter();
		mListView.setAdapter(mAdapter);
		super.onResume();
	}

	private class ChatMassageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChatMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mChatMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMsg chatMsg = mChatMsgs.get(position);
			ViewHolder holder;
			// Holder pattern: a recycled row keeps its looked-up child views in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_chat_msg_for_info, null);
				holder.avaImage = (ImageView) convertView
						.findViewById(R.id.cus_avatar);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.cus_name);
				holder.orderTimeTv = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.msgTimeTv = (TextView) convertView
						.findViewById(R.id.msg_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// If the avatar fails to load, Picasso shows the default user drawable. Exceptions
				// thrown during the call are only printed.
				Picasso.with(getActivity()).load(chatMsg.avatar).error(R.drawable.com_icon_user_boy).into(holder.avaImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Orders listed in mNotifyOrderIds get a BadgeView on the avatar; a new one is
			// attached on each bind, after the one a reused row still carries is taken off.
			if (holder.badge != null) {
				holder.badge.setTargetView(null);
			}
			for(long orderid : BaseApplication.mNotifyOrderIds) {
				if(orderid == chatMsg.orderId) {
					BadgeView badgeView = new BadgeView(getActivity());
					holder.badge = badgeView;
					badgeView.setTargetView(holder.avaImage);
					badgeView.setBadgeCount(null);
					badgeView.setBadgeMargin(0, 0, 0, 0);
					badgeView.setGravity(Gravity.CENTER_HORIZONTAL);
					break;
				}
			}

			holder.nameTv.setText(chatMsg.customerName);
			// ordertime is in seconds, so it is multiplied by 1000 for Date. Hours 9 and 11 render
			// as 9:00-11:00 after the date.
			holder.orderTimeTv.setText("\u670d\u52a1\u65f6\u95f4 :"
					+ new SimpleDateFormat("yyyy.MM.dd",
							Locale.getDefault()).format(new Date(chatMsg.ordertime * 1000l))
					+ "   " + chatMsg.startHour + ":00-" + chatMsg.endHour
					+ ":00");
			String mt = "";
			// Age before the start of today (getTodayTimeStamp) in seconds; 60*60*24*7 = 604800 is
			// seven days. Above it: month-day and weekday; sent today (0 or less): the prefix plus
			// hour + 1; within the seven days before today: weekday only.
			if (JsV2Hepler.getTodayTimeStamp() - chatMsg.messageTime > 60 * 60 * 24 * 7) {
				mt = new SimpleDateFormat("MM-dd EE",
						Locale.getDefault()).format(new Date(chatMsg.messageTime * 1000l));
			} else if (JsV2Hepler.getTodayTimeStamp() - chatMsg.messageTime <= 0) {
				mt = "\u4eca\u5929  " + ((new Date(chatMsg.messageTime * 1000l))
						.getHours() + 1) + ":00";
			} else if (JsV2Hepler.getTodayTimeStamp() - chatMsg.messageTime <= 60 * 60 * 24 * 7) {
				mt = new SimpleDateFormat("EE", Locale.getDefault()).format(new Date(chatMsg.messageTime * 1000l));
			}

			holder.msgTimeTv.setText(mt);
			return convertView;
		}

		/**
		 * Besides the row views, the holder keeps the last badge attached so it can be detached
		 * when the row is reused.
		 */
		class ViewHolder {
			ImageView avaImage;
			TextView nameTv;
			TextView orderTimeTv;
			TextView msgTimeTv;
			BadgeView badge;

		}
	}
	@Override
	public void onDestroy() {
		// Unregisters so EventBus stops delivering events to this fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}

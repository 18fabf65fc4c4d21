/*
 * Shows the stored order notifications in a SwipeListView, each row giving the order's date and
 * hours, a coloured status bar with text, and a delete button. The adapter and the delete callback
 * both read the mNotifies field. It is loaded from NotifyDao when the view is built and refilled
 * in place on every resume. Deleting a row removes it from the database and then from the list
 * before the adapter is invalidated. onCreateView has to run before onResume, because onResume
 * uses the adapter created there.
 */
package com.eltaro.app.JS.v2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Notify;
import com.eltaro.app.JS.v2.dao.NotifyDao;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.view.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotifyInfoFragment extends Fragment {
	private View mView;
	private List<Notify> mNotifies = new ArrayList<Notify>();
	private SwipeListView mListView;
	private NotifyInfoAdapter mAdapter;
	private onDeleteItemLisntener mDeleteItemLisntener;
	private View nothing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_notify_info, null);
		nothing =mView.findViewById(R.id.nothing);
		mListView = (SwipeListView) mView.findViewById(R.id.content_listview);
		// SwipeListView is given the width of the row's right-hand area in pixels, converted from
		// 92dp for the device's density.
		mListView.setRightViewWidth(JsV2Hepler.Dp2Px(getActivity(), 92.0F));
		mNotifies = new NotifyDao(getActivity()).findAllNotifys();
		
		// The empty placeholder is chosen only from this first load.
		if (mNotifies.size()==0) {
			nothing.setVisibility(View.VISIBLE);
		}else{
			nothing.setVisibility(View.GONE);
		}
		mAdapter = new NotifyInfoAdapter();
		mListView.setAdapter(mAdapter);
		mDeleteItemLisntener = new onDeleteItemLisntener() {

			@Override
			public void onDelete(int position) {
				// position is the row index captured in getView. The database record is deleted
				// first, using the object still in the list, and only then removed from mNotifies,
				// so the index still points at that object when it is read.
				new NotifyDao(getActivity())
						.delete(mNotifies.get(position));
				mNotifies.remove(position);
				mAdapter.notifyDataSetInvalidated();
			}
		};
		return mView;
	}

	@Override
	public void onResume() {
		// The existing list is refilled in place, so returning from another screen shows the
		// notifications currently in the database. Invalidating the adapter then redraws the rows.
		mNotifies.clear();
		mNotifies.addAll(new NotifyDao(getActivity()).findAllNotifys());
		mAdapter.notifyDataSetInvalidated();
		super.onResume();
	}
	private class NotifyInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNotifies.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotifies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Notify item = mNotifies.get(position);
			final int pos = position;
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_notify_for_info,
						null);
				h.bar = convertView.findViewById(R.id.tag_bar);
				h.timeTagTv = (TextView) convertView.findViewById(R.id.time_tag);
				h.stateDecTv = (TextView) convertView
						.findViewById(R.id.order_state_desc);
				h.deleteTv = (TextView) convertView.findViewById(R.id.tv_detele);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			// ordertime is treated as seconds: multiplying by 1000L gives the long milliseconds
			// Date expects. The hours are not zero-padded, so startHour 9 and endHour 12 append
			// "9:00-12:00" after two spaces.
			String ots = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
					.format(new Date(item.ordertime * 1000L)) + "  "
					+ item.startHour + ":00-" + item.endHour + ":00";
			h.timeTagTv.setText("您 " + ots + "的订单");
			String color = null;
			String dec = null;
			System.out.println("STATE:" + item.state);
			// State codes fall into four outcomes. Any other code is shown in red with its number,
			// so state 3 reads as an unknown status 3.
			switch (item.state) {
			case 21:// 用户取消
			case 2:
			case 7:// 用户取消
			case 9:
			case 10:
			case 25:// 用户取消
			case 26:// 用户取消
			case 16:
			case 23:
				color = "#FF2B53";
				dec = "已被用户取消";
				break;
			case 22:// 服务过期
				color = "#9CA0A2";
				dec = "由于您未开始服务,已过期";
				break;
			case 6:
			case 20:
				color = "#12B6F5";
				dec = "顾客已支付,请准时开始服务";
				break;
			case 4:
			case 13:
			case 17:
			case 24:// 订单完成
				dec = "已完成服务,请给顾客评价";
				color = "#90CD32";
				break;
			default:
				color = "#FF2B53";
				dec = "未知状态 :" + item.state;
				break;
			}
			// Every branch sets color to a #RRGGBB string, so parseColor never receives null.
			h.bar.setBackgroundColor(Color.parseColor(color));
			h.stateDecTv.setText(dec);
			// The listener is set again on every bind, so a recycled row deletes the position it
			// now shows, which pos holds.
			h.deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteItemLisntener != null) {
						mDeleteItemLisntener.onDelete(pos);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			View bar;
			TextView timeTagTv;
			TextView stateDecTv;
			TextView deleteTv;
		}

	}

	private interface onDeleteItemLisntener {
		void onDelete(int position);
	}
}

/*
 * Lists the system notifications returned by SysNotifyDao. The list is loaded when the view is
 * created and reloaded on every resume into the same list object given to the adapter. The
 * empty-state view is toggled from the list's contents.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.SysNotifyAdapter;
import com.eltaro.app.JS.v2.bean.SysNotify;
import com.eltaro.app.JS.v2.dao.SysNotifyDao;

import java.util.ArrayList;
import java.util.List;

public class SysNotifyFragment extends Fragment {
	private View mView;
	private ListView mListView;
	private List<SysNotify> mNotifyMsgList = new ArrayList<SysNotify>();
	private SysNotifyAdapter notifyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_sys_notify, null);
		mListView = (ListView) mView.findViewById(R.id.lv_sys_notify);
		
		mNotifyMsgList = new SysNotifyDao(getActivity()).findAllSysNotifies();
		notifyAdapter = new SysNotifyAdapter(getActivity(), mNotifyMsgList);
		mListView.setAdapter(notifyAdapter);
		return mView;
	}

	@Override
	public void onResume() {
		// Visibility is decided before the reload below, so it reflects the earlier load rather
		// than the fresh one.
		if (mNotifyMsgList.isEmpty()) {
			mView.findViewById(R.id.nothing).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.nothing).setVisibility(View.GONE);
		}
		// The list is cleared and refilled in place instead of reassigned, because this object is
		// the one passed to the adapter; notifyDataSetInvalidated then redraws the rows.
		mNotifyMsgList.clear();
		mNotifyMsgList.addAll(new SysNotifyDao(getActivity()).findAllSysNotifies());
		notifyAdapter.notifyDataSetInvalidated();
		super.onResume();
	}
}

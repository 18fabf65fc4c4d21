/*
 * Shows the stored activity notices in a ListView. The view is built once with an empty list that
 * the adapter also uses. onResume fills that list again from ActInfoDao each time the fragment
 * becomes visible and toggles the nothing view.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.ActivityNotifyAdapter;
import com.eltaro.app.JS.v2.bean.ActInfo;
import com.eltaro.app.JS.v2.dao.ActInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activity notices that MsgService stored through ActInfoDao.
 */
public class ActivityNotifyFragment extends Fragment {
	private View mView;
	/**
	 * Shared with the adapter, so it must be changed in place; replacing it would leave the
	 * adapter on the old list.
	 */
	private List<ActInfo> mActList = new ArrayList<ActInfo>();
	private ActivityNotifyAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_activity_notify, null);
		ListView listView = (ListView) mView.findViewById(R.id.lv_act_notify);
		mAdapter = new ActivityNotifyAdapter(mActList, getActivity());
		listView.setAdapter(mAdapter);
		return mView;
	}

	/**
	 * Reloads the stored notices into the list the adapter holds, so ones that arrived meanwhile
	 * show too.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mActList.clear();
		mActList.addAll(new ActInfoDao(getActivity()).findAllActInfos());
		mAdapter.notifyDataSetChanged();
		// The nothing view is shown only when no notice is stored.
		mView.findViewById(R.id.nothing).setVisibility(mActList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

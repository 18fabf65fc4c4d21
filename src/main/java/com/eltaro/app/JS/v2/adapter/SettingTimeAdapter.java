/*
 * Shows a caller-built list of TextViews as list rows, returning each view itself for its
 * position. The constructor registers the adapter as the ListView's scroll listener. On every
 * scroll callback it makes only the item just after the first visible one focusable.
 */
package com.eltaro.app.JS.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	
	private List<TextView> mTimeTvList = new ArrayList<TextView>();
	private int mFirst;

	public SettingTimeAdapter(List<TextView> timeList, ListView listview)
	{
		super();
		this.mTimeTvList = timeList;		
		listview.setOnScrollListener(this);
	}

	@Override
	public int getCount()
	{
		return mTimeTvList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mTimeTvList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, and each TextView from the list is returned directly as its own
		// row.
		return mTimeTvList.get(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		System.out.println(" scrollState :"+scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		mFirst = firstVisibleItem;
		// With first visible item 3, only item 4 becomes focusable and all others lose
		// focusability. The loop runs over the whole list, not just the visible rows.
		for(int i = 0; i < mTimeTvList.size(); i++){
			if(i == mFirst +1){
				System.out.println("ok");
				mTimeTvList.get(i).setFocusable(true);
			}else{
				mTimeTvList.get(i).setFocusable(false);
			}
			
		}
	}

}

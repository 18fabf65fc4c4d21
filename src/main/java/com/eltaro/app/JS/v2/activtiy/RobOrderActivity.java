/*
 * Shows the list of orders passed in the launching Intent under the key robList, using
 * GrabOrderAdapter; the back handler just closes the screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.GrabOrderAdapter;

import java.util.List;

import msg.protobuf.data.Op;

/**
 * 
 * @function: 技师接单
 */
public class RobOrderActivity extends BaseActivity {

	private GrabOrderAdapter mAdapter;

	private ListView mListView;

	private List<Op.sc_order_user> mOrderList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set, since window features must
		// be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob);
		mListView = (ListView) findViewById(R.id.lv_rob_order);
	    Bundle bundle = this.getIntent().getExtras();
	    mOrderList = (List<Op.sc_order_user>) bundle.get("robList");
		// If the robList extra is absent, the list gets no adapter and stays empty.
		if (mOrderList != null) {
			mAdapter = new GrabOrderAdapter(mOrderList, RobOrderActivity.this);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void back(View view) {
		finish();
	}
}

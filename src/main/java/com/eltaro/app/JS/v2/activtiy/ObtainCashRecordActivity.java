/*
 * Lists the current user's cash withdrawal records. The adapter is bound to mList.
 * loadDrawalsRecode requests page 1 of cs_sc_cashmoney for BaseApplication.UID and the reply
 * replaces mList's contents. The load runs in onCreate and again in onResume, which Android calls
 * right after onCreate, so opening the screen sends two requests.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.CashHisAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 提现记录
 */
public class ObtainCashRecordActivity extends BaseActivity {
	private ListView mListView;
	private CashHisAdapter mAdapter;
	private List<Data.tb_cashmoney_info> mList = new ArrayList<Data.tb_cashmoney_info>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obtain_cash_record);

		mAdapter = new CashHisAdapter(mList, mCtx);
		mListView = (ListView) findViewById(R.id.lv_cash_his);

		mListView.setAdapter(mAdapter);

		loadDrawalsRecode();
	}

	private void loadDrawalsRecode() {
		Op.cs_sc_cashmoney.Builder op = Op.cs_sc_cashmoney.newBuilder();
		// Only page 1 is ever requested here, and no further pages are fetched.
		op.setPage(1);
		op.setUid(BaseApplication.UID);

		byte[] result = op.build().toByteArray();

		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GET_CASH_PAGE, result),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf proBuf) {
						// Network failures show a short toast, and the list keeps its previous
						// rows.
						Toast.makeText(mCtx, "网络连接错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void callback(ProBuf proBuf) {
						// Replies of other types are ignored.
						if (proBuf.getObj() instanceof Op.cs_sc_cashmoney) {
							Op.cs_sc_cashmoney op = (Op.cs_sc_cashmoney) proBuf
									.getObj();
							// Clearing before addAll makes each load replace the rows, which
							// matters because the load repeats on every resume.
							mList.clear();
							mList.addAll(op.getListList());
							mAdapter.notifyDataSetChanged();
							System.out.println("提现数量：" + mList.size());
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// The records reload each time the screen returns to the foreground, before super.onResume
		// runs.
		loadDrawalsRecode();
		super.onResume();
	}
}

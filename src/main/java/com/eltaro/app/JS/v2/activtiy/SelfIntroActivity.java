/*
 * Edits the user's self-description and saves it together with profile data held in the local
 * UserDao store. On creation it shows the text from the selfdesc extra with a length counter, and
 * it reads the user, the experience list and the image list from the DAO. Saving posts a
 * cs_setservant message built from those lists and the new text. A return code of 1 rewrites the
 * local records and returns to MyInfoActivity; cancel and the back key also open MyInfoActivity,
 * without saving.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.ServentInfo;
import com.eltaro.app.JS.v2.util.UToast;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 编辑个人信息
 */
public class SelfIntroActivity extends BaseActivity {
	EditText selfdesc;
	String myInfo;
	TextView textchange_tv;
	private User user;
	UserDao dao;
	private List<Experience> elist;
	private List<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_self_introduc);
		initTitle();
		myInfo = getIntent().getStringExtra("selfdesc");
		init();

	}

	public void initTitle() {
		setTitleName("个人介绍");
		setRightTips("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A checkNetWork result of 0 is treated as no connection, and any other value lets
				// the save go ahead.
				if (NetworkUtil.checkNetWork(SelfIntroActivity.this) != 0) {
					save(getApplicationContext(), user, images, elist);
				} else {
					UToast.show(getApplicationContext(), "没有网络连接");
				}
			}
		});

		setBack("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skip();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key opens MyInfoActivity and finishes this screen instead of running the
		// default back handling; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			skip();
			return false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public void skip() {
		Intent intent = new Intent(getApplicationContext(), MyInfoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The new objects and empty lists are replaced at once by what the DAO returns, so the fields
	 * end up holding the stored user, experiences and images.
	 */
	public void getData() {
		user = new User();
		images = new ArrayList<String>();
		elist = new ArrayList<Experience>();
		dao = new UserDao(getApplicationContext());
		user = dao.findUser();
		elist = dao.findEx();
		images = dao.findCart();

	}

	public void init() {
		getData();
		selfdesc = (EditText) findViewById(R.id.selfdesc);
		// Every occurrence of the text null is removed, so a stored description that is the string
		// "null" shows as an empty field.
		selfdesc.setText(myInfo.replace("null", ""));
		int len = selfdesc.getText().toString().length();
		textchange_tv = (TextView) findViewById(R.id.textchange_tv);
		// The first count uses the untrimmed length, while the watcher below counts trimmed text,
		// so surrounding spaces count only until the first edit.
		textchange_tv.setText(len + "/140");
		selfdesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = selfdesc.getText().toString().trim().length();
				textchange_tv.setText(len + "/140");

			}
		});

	}

	public void save(final Context context, final User user, final List<String> images, final List<Experience> elist) {
		user.selfdesc = selfdesc.getText().toString().trim();
		dao = new UserDao(context);
		Op.cs_setservant.Builder op = Op.cs_setservant.newBuilder();
		String uid = BaseApplication.UID;
		op.setUid(uid);
		op.clearTaglist();
		op.clearCalist();
		if (images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				op.addCalist(images.get(i));
			}
		}
		Data.worksrd_info.newBuilder();

		// Each stored experience becomes a worksrd_info entry at the same index, with its start
		// and end times converted by JsV2Hepler.getTime.
		for (int i = 0; i < elist.size(); i++) {
			Data.worksrd_info.Builder builder = Data.worksrd_info.newBuilder();
			builder.setWorkname(elist.get(i).address);
			builder.setPost(elist.get(i).dept);
			builder.setWorktime(JsV2Hepler.getTime(elist.get(i).stime));
			builder.setWorktimeend(JsV2Hepler.getTime(elist.get(i).etime));
			op.addWklist(i, builder);

		}

		op.setSelfdesc(user.selfdesc);
		op.setWorkage(user.workage);

		// 银行卡
		String bankCard = new UserDao(context).selectBankCard();
		if (!TextUtils.isEmpty(bankCard)) {
			op.setBankcard(bankCard);
		}
		byte[] result = (op.build().toByteArray());
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, result), new HttpUtil.CallBack() {

			@Override
			public void err(ProBuf proBuf) {
				UToast.show(context, "失败");
			}

			@Override
			public void callback(ProBuf probuf) {
				// A reply that is not an sc_code is passed to err, which shows the failure toast.
				// An sc_code with any return code other than 1 shows nothing and leaves the screen
				// open.
				if (probuf.getObj() instanceof Op.sc_code) {
					Op.sc_code acode = (Op.sc_code) probuf.getObj();
					System.out.println("返回码" + acode.getReturncode().getReturncode());
					if (acode.getReturncode().getReturncode() == 1) {
						UToast.show(context, "成功");

						// On success the local tables are replaced: experiences and images are
						// deleted and inserted again, so the stored copies match what was sent.
						new ServentInfo().uptData(getApplicationContext(), images, elist, user);
						dao.updateTechInfo(user.selfdesc);
						dao.delEx();
						dao.insertEx(elist);
						dao.delCart();
						dao.insertCart(images);

						Intent intent = new Intent(getApplicationContext(), MyInfoActivity.class);
						startActivity(intent);
						finish();

					}
				} else {
					err(probuf);
				}
			}
		});

	}

}

/*
 * Lets the user edit their profile's tags, address and self-description, and sends the result to
 * the server as a protobuf request. init loads the stored user and tags from UserDao, fills the
 * three tag slots and the text fields, and wires the title bar so its save button runs save. save
 * collects the text of each visible tag slot and validates the fields through checkInput. It then
 * builds a cs_setservant message that also carries experience entries, the findCart URL list and
 * the bank card read from the local database, and posts it. Only a return code of 1 writes the
 * tags, address and description back locally and opens Personal1InfoActivity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

// 个人资料编辑
public class Personal1InfoEditActivity extends BaseActivity {
	/** 个人地址 */
	private EditText address;
	/** 个人简介 */
	private EditText selfdesc;
	/**
	 * Loaded from UserDao in init, then replaced in checkInput by a fresh User holding only the
	 * typed address and description; the response callback reads that replacement.
	 */
	private User user;
	/** 用户个人资料 */
	EditText info;
	/**
	 * 标签列表
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * 用户经验
	 */
	List<Experience> exList = new ArrayList<Experience>();
	/**
	 * Filled from dao.findCart during save and copied into the request's calist.
	 */
	List<String> urls = new ArrayList<String>();
	/** 标签 */
	int tag[] = { R.id.tag_1, R.id.tag_2, R.id.tag_3 };
	/** 标签框 */
	int label[] = { R.id.lbl1, R.id.lbl2, R.id.lbl3 };
	/** 删除按钮 */
	int del_bt[] = { R.id.del1, R.id.del2, R.id.del3 };
	/**
	 * Hidden when all three tag slots are visible and shown again by any delete button.
	 */
	private TextView add_lbl;
	/**
	 * Index of the last slot setLbl filled.
	 */
	int position;
	/** 统计当前字数 */
	TextView textchange_tv;
	/** 判断 */
	private String choice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal1_info_edit_activity);
		// Null when the launching intent carries no "choice" extra.
		choice = getIntent().getStringExtra("choice");
		// init must follow setContentView, since every lookup in it goes through findViewById on
		// this layout.
		init();
	}

	/**
	 * 保存
	 */
	public void save() {
		// 清空标签列表
		list.clear();
		// 遍历界面标签的显示状态
		for (int i = 0; i < label.length; i++) {
			View view = findViewById(label[i]);
			// Hidden slots were closed by a delete button, so their leftover text is skipped; slot
			// order decides tag order.
			if (view.getVisibility() == View.VISIBLE) {
				EditText lbl = (EditText) findViewById(tag[i]);
				String str = lbl.getText().toString();
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(getApplicationContext(), "标签还没有填写",
							Toast.LENGTH_SHORT).show();
					// One empty visible slot stops the whole save before any request is built.
					return;
				} else {
					list.add(str);
				}
			}
		}

		// checkInput replaces user with values read from the fields, and the save goes on only
		// when it returns true.
		if (checkInput()) {

			// 进行拼接
			UserDao dao = new UserDao(getApplicationContext());

			Op.cs_setservant.Builder op = Op.cs_setservant.newBuilder();
			String uid = BaseApplication.UID;
			op.setUid(uid);
			op.clearTaglist();

			// 添加标签列表
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					op.addTaglist(list.get(i));
				}
			}

			// Experience entries and URLs come from the local database rather than this screen, so
			// the request resends what is stored.
			exList = dao.findEx();
			urls = dao.findCart();
			op.clearCalist();
			if (urls.size() > 0) {
				for (int i = 0; i < urls.size(); i++) {
					op.addCalist(urls.get(i));
				}
			}
			// 添加工作经验
			Data.worksrd_info.newBuilder();
			for (int i = 0; i < exList.size(); i++) {
				Data.worksrd_info.Builder work = Data.worksrd_info.newBuilder();
				// The stime and etime strings become long timestamps through JsV2Hepler.getTime.
				long timeStamp = JsV2Hepler.getTime(exList.get(i).stime);
				System.out.println("保存工作经验时间搓为:" + timeStamp);
				work.setWorktime(timeStamp);
				work.setWorktimeend(JsV2Hepler.getTime(exList.get(i).etime));
				work.setWorkname(exList.get(i).address);
				work.setPost(exList.get(i).dept);
				System.out.println(exList.get(i).stime);
				// addWklist(i, work) inserts at index i; since i counts up from 0, entries keep
				// their stored order.
				op.addWklist(i, work);
			}

			// 地址
			if (!TextUtils.isEmpty(user.address)) {
				op.setAddress(user.address);
			}

			// 简介
			if (TextUtils.isEmpty(user.selfdesc)) {
				Toast.makeText(getApplicationContext(), "个人简介不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (null != user.selfdesc) {
				op.setSelfdesc(user.selfdesc);
			}

			// 银行卡
			String bankCard = dao.selectBankCard();
			if (!TextUtils.isEmpty(bankCard)) {
				op.setBankcard(bankCard);
			}

			// The serialized bytes are merged with the PERSONAGE_INFO request code by
			// ProtoBufUtil.byteMerger and posted to ContantsUtil.SERVANT.
			byte[] result = op.build().toByteArray();

			// 发给服务器
			HttpUtil.request(ContantsUtil.SERVANT, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, result),
					new HttpUtil.CallBack() {

						@Override
						public void err(ProBuf proBuf) {
							Toast.makeText(getApplicationContext(), "失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void callback(ProBuf probuf) {
							// A reply that is not an sc_code goes to err; an sc_code other than 1
							// shows nothing and the screen stays open.
							if (probuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode = (Op.sc_code) probuf.getObj();
								System.out.println("返回码"
										+ acode.getReturncode().getReturncode());
								if (acode.getReturncode().getReturncode() == 1) {
									UserDao dao = new UserDao(
											getApplicationContext());
									// Tags are replaced wholesale, old rows deleted and then the
									// current list inserted, so tags removed on screen disappear
									// locally too.
									dao.delLbl();
									dao.insertlbl(list);
									dao.updateInfo(user.address, user.selfdesc);// 更新数据库
									Intent intent = new Intent(
											getApplicationContext(),
											Personal1InfoActivity.class);
									startActivity(intent);
									Toast.makeText(getApplicationContext(),
											"成功", Toast.LENGTH_SHORT).show();
									// Closing this screen after opening the info screen keeps the
									// back button from returning to the editor.
									finish();
								}
							} else {
								err(probuf);
							}
						}
					});
			// Runs after HttpUtil.request returns and outside the callback, so the local address
			// update and reversecode call do not depend on the server's return code.
			UserDao userDao = new UserDao(this);
			userDao.updateAdress(address.getText().toString().trim());
			JsV2Hepler.reversecode(address.getText().toString().trim());
		}
	}

	/**
	 * 是否为空
	 */
	private boolean checkInput() {
		// Returns true exactly when the trimmed address is non-empty, since both checks test the
		// address; selfdesc is copied only on that branch and its emptiness is checked later in
		// save.
		boolean ishas = false;
		user = new User();

		// 得到地址
		user.address = address.getText().toString().trim();
		if (TextUtils.isEmpty(user.address)) {
			Toast.makeText(getApplicationContext(), "地址为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 得到简介
			user.selfdesc = selfdesc.getText().toString().trim();
			if (TextUtils.isEmpty(user.address)) {
				Toast.makeText(getApplicationContext(), "地址为空",
						Toast.LENGTH_SHORT).show();
			} else {
				ishas = true;
			}

		}
		return ishas;
	}

	/**
	 * 初始化
	 */
	public void init() {
		info = (EditText) findViewById(R.id.info);
		address = (EditText) findViewById(R.id.address);
		changeTitle();
		selfdesc = (EditText) findViewById(R.id.selfdesc);
		UserDao dao = new UserDao(getApplicationContext());
		user = dao.findUser();
		// With no stored tags, list keeps its initial empty value and setLbl shows no slots.
		if (dao.selectLbl().size() != 0) {
			list = dao.selectLbl();
		}
		setLbl();

		// A stored value containing the text "null" counts as unset. The field is then left empty
		// with the placeholder as its hint, so saving without editing sends no placeholder.
		if (!user.address.contains("null")) {
			address.setText(user.address);
		} else {
			address.setHint("你还未设置");
		}

		if (!user.selfdesc.contains("null")) {
			selfdesc.setText(user.selfdesc);
		} else {
			selfdesc.setHint("你还未设置");
		}
		// The counter starts from the stored description's length, so a stored "null" shown only
		// as a hint reads "4/140"; typing then recounts from the trimmed text.
		int len = user.selfdesc.length();
		textchange_tv = (TextView) findViewById(R.id.textchange_tv);
		textchange_tv.setText(len + "/140");

		selfdesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The 140 is only displayed; nothing here limits the length.
				int len = selfdesc.getText().toString().trim().length();
				textchange_tv.setText(len + "/140");
			}
		});

		add_lbl = (TextView) findViewById(R.id.add_lbl);
		add_lbl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLbl();

			}
		});
	}

	/**
	 * 标签功能，设置或取消标签
	 */
	public void setLbl() {
		// Slot i shows tag i, so at most three stored tags fit, one per id in label and tag.
		for (int i = 0; i < list.size(); i++) {
			position = i;
			View view = findViewById(label[i]);
			view.setVisibility(View.VISIBLE);
			EditText lbl = (EditText) findViewById(tag[i]);
			lbl.setText(list.get(i));

		}
		// With all three slots filled there is no free slot, so the add button is hidden.
		if (list.size() == 3) {
			add_lbl = (TextView) findViewById(R.id.add_lbl);
			add_lbl.setVisibility(View.GONE);

		}
		// Each delete button only hides its slot and leaves its text; save skips hidden slots, so
		// the tag is dropped on the next save, and addLbl clears the text if the slot is reopened.
		ImageView del0 = (ImageView) findViewById(del_bt[0]);
		del0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(label[0]).setVisibility(View.GONE);
				add_lbl.setVisibility(View.VISIBLE);
			}
		});
		ImageView del1 = (ImageView) findViewById(del_bt[1]);
		del1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(label[1]).setVisibility(View.GONE);
				add_lbl.setVisibility(View.VISIBLE);
			}
		});

		ImageView del2 = (ImageView) findViewById(del_bt[2]);
		del2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(label[2]).setVisibility(View.GONE);
				add_lbl.setVisibility(View.VISIBLE);
			}
		});

	}

	public void addLbl() {
		// Reveals the first hidden slot with empty text, then hides the add button if no slot is
		// still hidden; for example, with slots 0 and 2 visible, slot 1 opens and the button
		// disappears.
		for (int i = 0; i < label.length; i++) {
			View view = findViewById(label[i]);
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
				EditText lbl = (EditText) findViewById(tag[i]);
				lbl.setText("");
				break;
			}
		}
		for (int i = 0; i < label.length; i++) {
			View view = findViewById(label[i]);
			if (view.getVisibility() == View.GONE) {
				return;
			}
		}
		add_lbl.setVisibility(View.GONE);
	}

	/**
	 * The title bar's right-hand button is relabelled and bound to save, and the left one closes
	 * the screen without saving.
	 */
	public void changeTitle() {
		TextView return_tv = (TextView) findViewById(R.id.return_tv);
		return_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				"main".equals(choice);
				finish();
			}
		});
		TextView edit = (TextView) findViewById(R.id.edit);
		edit.setText("保存");
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		return_tv.setText("取消");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人资料");
	}

	@Override
	public void onResume() {
		// StatService.onResume and onPause are paired so the analytics library can time each visit
		// to this screen.
		super.onResume();
		// 统计分析
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计分析
		StatService.onPause(this);
	}

}

/*
 * Second registration step. Up to three tag fields, filled in advance from the stored tags, are
 * collected and sent with the rest of the profile built by RegisterStep1Activity.storedProfile. On
 * return code 1 the stored tags are replaced by the new ones, and the user moves to
 * RegisterStep3Activity, or to ExamineActivity after a rejection.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 注册第二步，填写个人标签（最多三个），以 3709 上传
 */
public class RegisterStep2Activity extends BaseActivity {
	/** 标签输入框 */
	private int[] tags = { R.id.et_step2_tag1, R.id.et_step2_tag2, R.id.et_step2_tag3 };
	private boolean isRejected = false;// 是否被拒绝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);
		setTitleName("个人资料");
		isRejected = getIntent().getBooleanExtra("isRejected", false);
		// 被拒绝后重新填写时带出已保存的标签
		List<String> lbl = new UserDao(this).selectLbl();
		// Fills the fields in order and stops when either the tags or the fields run out, so a
		// fourth stored tag is not shown and missing tags leave their fields blank.
		for (int i = 0; i < lbl.size() && i < tags.length; i++) {
			((EditText) findViewById(tags[i])).setText(lbl.get(i));
		}
		Toast.makeText(this, "请填写您的个人标签", Toast.LENGTH_SHORT).show();
	}

	// 提交个人标签
	public void onComfirm(View v) {
		final List<String> list = new ArrayList<String>();
		for (int id : tags) {
			// Empty fields are skipped wherever they are, so filling only the third field sends a
			// one-tag list.
			String str = ((EditText) findViewById(id)).getText().toString().trim();
			if (!TextUtils.isEmpty(str)) {
				list.add(str);
			}
		}
		if (list.size() == 0) {
			Toast.makeText(this, "标签还没有填写", Toast.LENGTH_SHORT).show();
			return;
		}
		final UserDao dao = new UserDao(this);
		// The stored tags are cleared before the entered ones are added, so the request carries
		// exactly the list from the form.
		Op.cs_setservant.Builder op = RegisterStep1Activity.storedProfile(dao).clearTaglist().addAllTaglist(list);
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, op.build().toByteArray()),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {
						Toast.makeText(RegisterStep2Activity.this, "失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_code) {
							Op.sc_code code = (Op.sc_code) proBuf.getObj();
							if (code.getReturncode().getReturncode() == 1) {
								// Deleting before inserting replaces the stored tags instead of
								// appending to them, so the next storedProfile reads only this
								// list.
								dao.delLbl();
								dao.insertlbl(list);
								Toast.makeText(RegisterStep2Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
								// 被拒绝后重新提交的转向审核界面，否则进入第三步
								Intent intent = new Intent(RegisterStep2Activity.this,
										isRejected ? ExamineActivity.class : RegisterStep3Activity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(RegisterStep2Activity.this,
										"提交出错：" + code.getReturncode().getReturncode(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							err(proBuf);
						}
					}
				});
	}

	// 返回上一页按钮
	@Override
	public void back(View v) {
		// Going back reopens step one instead of using the back stack, because step one finished
		// itself when it started this screen.
		Intent intent = new Intent(this, RegisterStep1Activity.class);
		startActivity(intent);
		finish();
	}
}

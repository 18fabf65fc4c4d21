/*
 * First registration step. The address and self-description fields start from the stored user, and
 * confirming sends them together with the rest of the stored profile as one cs_setservant request.
 * Only return code 1 saves the two values locally and moves on, to RegisterStep2Activity, or to
 * ExamineActivity when the screen was opened with isRejected. storedProfile is package-visible so
 * that RegisterStep2Activity builds its request the same way.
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
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 注册第一步，完善个人信息（地址、个人简介），以 3709 上传
 */
public class RegisterStep1Activity extends BaseActivity {
	private EditText mAddress;// 地址
	private EditText mSelfdesc;// 个人简介
	private boolean isRejected = false;// 是否被拒绝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);
		setTitleName("基本信息");
		mAddress = (EditText) findViewById(R.id.et_step1_address);
		mSelfdesc = (EditText) findViewById(R.id.et_step1_selfdesc);
		// The extra is set to true when the form is filled again after a rejected review; without
		// it the normal registration flow follows.
		isRejected = getIntent().getBooleanExtra("isRejected", false);
		// 被拒绝后重新填写时带出已保存的信息
		User user = new UserDao(this).findUser();
		if (!TextUtils.isEmpty(user.address)) {
			mAddress.setText(user.address);
		}
		if (!TextUtils.isEmpty(user.selfdesc)) {
			mSelfdesc.setText(user.selfdesc);
		}
		Toast.makeText(this, "请完善您的个人信息", Toast.LENGTH_SHORT).show();
	}

	// 提交个人信息
	public void onComfirm(View v) {
		final String address = mAddress.getText().toString().trim();
		final String selfdesc = mSelfdesc.getText().toString().trim();
		// Both fields are required after trimming, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, "地址为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(selfdesc)) {
			Toast.makeText(this, "个人简介不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final UserDao dao = new UserDao(this);
		// Starts from the stored profile so the request keeps tags, certificates, experiences,
		// work age and bank card, then overrides the two edited fields.
		Op.cs_setservant.Builder op = storedProfile(dao).setAddress(address).setSelfdesc(selfdesc);
		// ProtoBufUtil.byteMerger joins the PERSONAGE_INFO code and the serialized message into
		// the body that is posted to ContantsUtil.SERVANT.
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, op.build().toByteArray()),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {
						Toast.makeText(RegisterStep1Activity.this, "失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void callback(ProBuf proBuf) {
						// A reply of any type other than sc_code is treated as a failure.
						if (proBuf.getObj() instanceof Op.sc_code) {
							Op.sc_code code = (Op.sc_code) proBuf.getObj();
							// Return code 1 means accepted. Any other value is shown in the toast,
							// for example 提交出错：2, and the screen stays open.
							if (code.getReturncode().getReturncode() == 1) {
								// The local copy changes only after the server accepts the data,
								// so storedProfile in later steps sends these values.
								dao.updateInfo(address, selfdesc);
								Toast.makeText(RegisterStep1Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
								// 被拒绝后重新提交的转向审核界面，否则进入第二步
								Intent intent = new Intent(RegisterStep1Activity.this,
										isRejected ? ExamineActivity.class : RegisterStep2Activity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(RegisterStep1Activity.this,
										"提交出错：" + code.getReturncode().getReturncode(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							err(proBuf);
						}
					}
				});
	}

	/**
	 * 3709 carries the whole profile, so what a step does not set goes as stored locally; address
	 * and description are left unset when none are stored.
	 */
	static Op.cs_setservant.Builder storedProfile(UserDao dao) {
		User user = dao.findUser();
		Op.cs_setservant.Builder op = Op.cs_setservant.newBuilder();
		op.setUid(BaseApplication.UID);
		if (!TextUtils.isEmpty(user.address)) {
			op.setAddress(user.address);
		}
		if (!TextUtils.isEmpty(user.selfdesc)) {
			op.setSelfdesc(user.selfdesc);
		}
		// Tags, certificate URLs and experiences come from local storage. Each experience maps
		// address to workname and dept to post, and its start and end go through
		// JsV2Hepler.getTime.
		op.addAllTaglist(dao.selectLbl());
		op.addAllCalist(dao.findCart());
		for (Experience ex : dao.findEx()) {
			op.addWklist(Data.worksrd_info.newBuilder().setWorkname(ex.address).setPost(ex.dept)
					.setWorktime(JsV2Hepler.getTime(ex.stime))
					.setWorktimeend(JsV2Hepler.getTime(ex.etime)));
		}
		// workage is always set, while the bank card is added only when one is stored.
		op.setWorkage(user.workage);
		String bankCard = dao.selectBankCard();
		if (!TextUtils.isEmpty(bankCard)) {
			op.setBankcard(bankCard);
		}
		return op;
	}
}

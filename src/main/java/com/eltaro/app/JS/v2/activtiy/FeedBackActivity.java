/*
 * Sends the user's feedback text to the server and, when the server accepts it, replaces itself
 * with FeedbackFinishActivity. The confirm button checks the field and builds a feedback_info
 * message with the content, the time and the logged-in UID. It posts that message prefixed with
 * the SENDFEEDBACK request code. Any return code other than 1 shows a toast that includes the
 * code.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.Date;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {
	private EditText contentEdt;
	private Button mComfirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitleName("反馈");
		contentEdt = (EditText) findViewById(R.id.edt_feedback_content);
		mComfirmBtn = (Button) findViewById(R.id.btn_feedback);
		mComfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the raw, untrimmed text, so only a completely empty field is refused.
				if (TextUtils.isEmpty(contentEdt.getText().toString())) {
					Toast.makeText(FeedBackActivity.this, "请填写反馈意见", Toast.LENGTH_SHORT).show();
				} else {
					Op.cs_feedback.Builder op = Op.cs_feedback.newBuilder();
					Data.feedback_info.Builder info = Data.feedback_info.newBuilder();
					info.setContent(contentEdt.getText().toString());
					// Seconds since the epoch, narrowed to int by the cast.
					info.setDtime((int) (new Date().getTime() / 1000));
					info.setUid(BaseApplication.UID);
					op.setFd(info);
					byte b[] = op.build().toByteArray();
					HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SENDFEEDBACK, b), new HttpUtil.CallBack() {
						@Override
						public void err(ProBuf proBuf) {
							Toast.makeText(FeedBackActivity.this, "网络连接失败,请检查网络设置", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void callback(ProBuf proBuf) {
							// A reply other than sc_code falls through with no toast, and the
							// screen stays open.
							if (proBuf.getObj() instanceof Op.sc_code) {
								Op.sc_code op = (Op.sc_code) proBuf.getObj();
								if (op.getReturncode().getReturncode() == 1) {
									Intent intent = new Intent(FeedBackActivity.this, FeedbackFinishActivity.class);
									startActivity(intent);
									// Finishing after starting the next screen keeps this form out
									// of the back stack.
									FeedBackActivity.this.finish();
								} else {
									Toast.makeText(FeedBackActivity.this, "发送反馈消息失败" + op.getReturncode().getReturncode(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});

				}
			}
		});

	}

	@Override
	public void back(View v) {
		finish();
	}
}

/*
 * Collects a star rating and a text review for one order and posts them to the server as a
 * protobuf message. onCreate reads the customer and order ids from the intent extras and wires the
 * right-hand tip set by setRightTips to onEvaluation. The server's return code then decides
 * whether the screen closes. A nested TextWatcher keeps a live "(n/140)" counter under the review
 * field and trims input beyond 140 characters.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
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
 * 功能：评价界面
 */
public class EvaluationActivity extends BaseActivity {
	private RatingBar mRatingEva;
	private EditText mEva;
	private TextView mCountEva;
	private String mUserId;
	/**
	 * Read from the "orderId" extra in onCreate; it defaults to 0 when the extra is absent.
	 */
	private long mOid;//订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		setTitleName("评价");
		setRightTips("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvaluation(v);
			}

		});
		mRatingEva = (RatingBar) findViewById(R.id.rating_eva);
		mUserId = getIntent().getStringExtra("customerId");
		mOid = getIntent().getLongExtra("orderId", 0);// 订单号
		mEva = (EditText) findViewById(R.id.edt_eva);
		// Places the cursor after any text already in the field rather than at its start.
		mEva.setSelection(mEva.getText().toString().length());
		mCountEva = (TextView) findViewById(R.id.tv_eva_count);
		mEva.addTextChangedListener(new EdTextWatcher(mEva, mCountEva));
	}

	public void onEvaluation(View v) {
		
		String cmt = mEva.getText().toString().trim();
		// The trimmed text must be non-empty; whitespace-only input is refused here and nothing is
		// sent.
		if(TextUtils.isEmpty(cmt)){
			Toast.makeText(mCtx, "请给技师填写评价内容", Toast.LENGTH_SHORT).show();
		}else{
			Op.cs_cmtcomment.Builder op=Op.cs_cmtcomment.newBuilder();
			Data.comment_info.Builder comInfo=Data.comment_info.newBuilder();
			//评价内容
			comInfo.setComment(mEva.getText().toString().trim());
			//订单号
			comInfo.setId(mOid);
			//评价星级
			comInfo.setScore(mRatingEva.getRating());
			comInfo.setSid(BaseApplication.UID);
			comInfo.setUid(mUserId);
			
			// The timestamp is in whole seconds: a millisecond time of 5,999 becomes 5 after
			// integer division.
			comInfo.setDetime(new Date().getTime()/1000);
			op.setCmt(comInfo);
			op.setCmtype(1);
			System.out.println(op);
			byte b[] = op.build().toByteArray();
			// The serialized message is joined to the SENDCOMMENT request code by byteMerger
			// before it is posted to the SERVANT endpoint.
			HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SENDCOMMENT, b), new HttpUtil.CallBack() {
				
				@Override
				public void err(ProBuf proBuf) {
					Toast.makeText(mCtx, "服务器出错！", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void callback(ProBuf proBuf) {
					if (proBuf.getObj() instanceof Op.sc_code) {
						Op.sc_code op = (Op.sc_code) proBuf.getObj();
						// Return code 1 means accepted and 17 means this order was rated before,
						// and both close the screen. Code 0 shows a failure toast with the code
						// and keeps the screen open, and any other code is only printed.
						if (op.getReturncode().getReturncode() == 1) {
							Toast.makeText(mCtx, "谢谢您的评价", Toast.LENGTH_SHORT).show();
							System.out.println("谢谢您的评价");
							EvaluationActivity.this.finish();
						}else if(op.getReturncode().getReturncode() == 17){
							Toast.makeText(mCtx, "该订单您之前已经评价了", Toast.LENGTH_SHORT).show();
							System.out.println("该订单您之前已经评价了");
							EvaluationActivity.this.finish();
						}
						else if (op.getReturncode().getReturncode() == 0) {
							Toast.makeText(mCtx, "提交失败" + op.getReturncode().getReturncode(), Toast.LENGTH_SHORT).show();
							System.out.println("提交失败");
						} else {
							System.out.println("op.getReturncode().getReturncode():" + op.getReturncode().getReturncode());
						}
					} else {
						// A reply that is not an sc_code is printed and otherwise ignored, so the
						// screen stays open.
						System.out.println("SHIT---" + proBuf.getObj());
					}
				}
			});
		}
		
	}

	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 监听多行EditText的字数
	 */
	private class EdTextWatcher implements TextWatcher {
		/**
		 * Holds the text last passed to onTextChanged, which runs before afterTextChanged for each
		 * edit, so it is set by the time the length check reads it.
		 */
		CharSequence temp;
		EditText editText;
		TextView edCount;

		public EdTextWatcher(EditText editText, TextView edCount) {
			this.editText = editText;
			this.edCount = edCount;
		}

		@Override
		public void afterTextChanged(Editable s) {
			edCount.setText("(" + s.length() + "/140)");
			int selectStart = editText.getSelectionStart();
			int selectEnd = editText.getSelectionEnd();
			// Past 140 characters, the text from one character before the selection start through
			// the selection end is deleted and the cursor is moved to 140. For example, typing a
			// 141st character at the end deletes the range 140 to 141, which removes that
			// character again.
			if (temp.length() > 140) {
				s.delete(selectStart - 1, selectEnd);
				editText.setText(s);
				editText.setSelection(140);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
	}
}

/*
 * Read-only profile screen. inti loads the User and the label list from UserDao, shows the address
 * and self description or a placeholder, inflates one item per label into the ponsonageLabel row,
 * and then wires the title bar. Any exception in inti is printed, and the remaining steps are
 * skipped. The edit action opens Personal1InfoEditActivity and finishes this screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

public class Personal1InfoActivity extends BaseActivity {
	private TextView add_tv, self_tv;// 地址标签和简介标签
	private User user;
	private Button dept_et;
	private LinearLayout label;
	private List<String> lbl;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal1_info_activity);
		lbl = new ArrayList<String>();
		label = (LinearLayout) findViewById(R.id.ponsonageLabel);
		inti();
	}

	public void inti() {
		UserDao dao = new UserDao(getApplicationContext());
		try {
			user = dao.findUser();
			add_tv = (TextView) findViewById(R.id.add_tv);
			// Any address containing the substring "null" anywhere shows the placeholder instead
			// of the stored text.
			if (!user.address.contains("null")) {
				add_tv.setText(user.address);
			} else {
				add_tv.setText("您还没未设置");
			}
			self_tv = (TextView) findViewById(R.id.self_tv);
			if (!user.selfdesc.contains("null")) {
				self_tv.setText(user.selfdesc);
			} else {
				self_tv.setText("您还没未设置");
			}
			lbl = new ArrayList<String>();
			// selectLbl is queried once for its size and again for the list itself. An empty
			// result keeps the fresh empty list.
			if (dao.selectLbl().size() != 0) {
				lbl = dao.selectLbl();
			}
			// addData runs before changeTitle. If it throws, the back and edit listeners are never
			// set.
			addData();
			changeTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void changeTitle() {
		TextView return_tv = (TextView) findViewById(R.id.return_tv);
		return_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Personal1InfoActivity.this.finish();
			}
		});
		TextView edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Personal1InfoEditActivity.class);
				startActivity(intent);
				// This screen finishes, so the editor replaces it on the back stack.
				finish();
			}
		});
		return_tv.setText("返回");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人资料");
	}

	/**
	 * 循环向列表中添加条目
	 */
	public void addData() {
		if (lbl != null) {
			// 得到View对象
			for (int i = 0; i < lbl.size(); i++) {
				View view = View.inflate(getApplicationContext(),
						R.layout.ponsonal_lbl_item, null);
				ImageView delicon = (ImageView) view.findViewById(R.id.del);
				// The delete icon is hidden here, so the labels are only displayed.
				delicon.setVisibility(View.GONE);
				dept_et = (Button) view.findViewById(R.id.dept_et);
				dept_et.setText(lbl.get(i));
				// The screen width minus 120 px is split into thirds. For example, a 1080 px
				// screen gives (1080 - 120) / 3 = 320 px per label.
				int width = (getWindowManager().getDefaultDisplay().getWidth() - 120) / 3;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every label goes into the single LinearLayout, one after another.
				label.addView(view, params);

			}
		}
	}
}

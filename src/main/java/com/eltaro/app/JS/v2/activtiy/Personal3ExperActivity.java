/*
 * Hosts a new ExperienceFragment in the fl_personal3_exper container. The fragment is added after
 * setContentView so that the container exists, which needs BaseFragmentActivity for the support
 * fragment manager.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.fragment.ExperienceFragment;

/**
 * 个人中心--- 工作经验: work age and experiences, as the profile's ExperienceFragment shows them.
 */
public class Personal3ExperActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personal3_exper);
		setTitleName("工作经验");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_personal3_exper, new ExperienceFragment()).commit();
	}
}

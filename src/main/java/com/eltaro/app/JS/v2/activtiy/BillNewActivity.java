/*
 * Shows the bill screen with income and withdrawal tabs, starting on income. A tab is chosen when
 * its text gains focus. Each choice commits a new fragment into bill_fragment_content, while
 * left_view or right_view marks the active tab.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.fragment.CashFragment;
import com.eltaro.app.JS.v2.fragment.IncomeFragment;

public class BillNewActivity extends BaseFragmentActivity implements View.OnFocusChangeListener {
	private View mNav;
	private FragmentTransaction mTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the base title layout, so nav_for_bill has to exist in fragment_bill.
		setContentView(R.layout.fragment_bill);

		mNav = findViewById(R.id.nav_for_bill);
		TextView left = (TextView) mNav.findViewById(R.id.text_left);
		TextView right = (TextView) mNav.findViewById(R.id.text_right);
		left.setOnFocusChangeListener(this);
		right.setOnFocusChangeListener(this);
		onInCome();
	}

	// 收入
	private void onInCome() {
		mNav.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
		mNav.findViewById(R.id.right_view).setVisibility(View.GONE);

		// A fresh fragment is created each time, so switching back to income rebuilds it from
		// scratch.
		mTransaction = getSupportFragmentManager().beginTransaction();
		IncomeFragment fragment = new IncomeFragment();
		mTransaction.replace(R.id.bill_fragment_content, fragment);
		mTransaction.commit();
	}

	// 提现
	private void onCash() {
		mNav.findViewById(R.id.left_view).setVisibility(View.GONE);
		mNav.findViewById(R.id.right_view).setVisibility(View.VISIBLE);

		mTransaction = getSupportFragmentManager().beginTransaction();
		CashFragment fragment = new CashFragment();
		mTransaction.replace(R.id.bill_fragment_content, fragment);
		mTransaction.commit();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus acts, so a tab that already has focus does not reload when touched
		// again.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.text_left:
				onInCome();
				break;
			case R.id.text_right:
				onCash();
				break;
			}
		}
	}

}

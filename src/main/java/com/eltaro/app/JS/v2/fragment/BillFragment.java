/*
 * Shows one of two child screens under a two-item navigation bar: when the left or right text view
 * gains focus, the matching indicator view is shown, the other is hidden, and the container
 * bill_fragment_content gets an IncomeFragment or a CashFragment. The income side is shown first
 * when the view is created. Swaps go through the hosting activity's support FragmentManager, not a
 * child manager.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltaro.app.JS.v2.R;

public class BillFragment extends Fragment implements View.OnFocusChangeListener {

	private FragmentTransaction mTransaction;
	private View mView;
	private View mNav;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_bill, null);
		mNav = mView.findViewById(R.id.nav_for_bill);
		// Only a focus gain triggers a swap, so touching the text that already has focus does
		// nothing again.
		mNav.findViewById(R.id.text_left).setOnFocusChangeListener(this);
		mNav.findViewById(R.id.text_right).setOnFocusChangeListener(this);
		onInCome();
		return mView;
	}

	private void onInCome() {
		mNav.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
		mNav.findViewById(R.id.right_view).setVisibility(View.GONE);
		// A committed FragmentTransaction cannot be reused, so each switch begins a new one;
		// mTransaction only keeps the latest.
		mTransaction = getActivity().getSupportFragmentManager().beginTransaction(); // 开启事务
		// replace removes the fragment already in the container, so only the chosen one stays
		// there.
		mTransaction.replace(R.id.bill_fragment_content, new IncomeFragment());
		mTransaction.commit(); // 提交
	}
	
	private void onCash() {
		mNav.findViewById(R.id.left_view).setVisibility(View.GONE);
		mNav.findViewById(R.id.right_view).setVisibility(View.VISIBLE);
		mTransaction = getActivity().getSupportFragmentManager().beginTransaction(); // 开启事务
		mTransaction.replace(R.id.bill_fragment_content, new CashFragment());
		mTransaction.commit(); // 提交
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss is ignored; the view that gains focus decides the switch.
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

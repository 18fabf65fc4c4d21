/*
 * Turns a fragment screen into a two-page ViewPager with left and right buttons above it. An
 * underline, liner_1 or liner_2, marks the current page. A subclass calls setInfo after onCreate
 * with the button labels and both fragments. setInfo builds the pager and adapter, so setPage
 * needs it to have run first.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Order;

import java.util.ArrayList;
import java.util.List;

public class BaseTitleActivity extends BaseFragmentActivity implements View.OnClickListener{

	ViewPager pager      = null;
	ArrayList<Fragment> fragments  = null; 
	PagerAdapter adapter = null;
	TextView liner_1, liner_2;
	public Button leftBt, midBt, rightBt;
	private Fragment leftFragment, rightFragment;
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the base title layout, so every view looked up later comes from
		// activity_base_title.
		setContentView(R.layout.activity_base_title);
	}
	
	public void setInfo(String left, String right, Fragment leftFragment, Fragment rightFragment) {
		leftBt = (Button) findViewById(R.id.left_rl);
		leftBt.setText(left);
		leftBt.setOnClickListener(this);
		rightBt = (Button) findViewById(R.id.right_rl);
		rightBt.setText(right);
		rightBt.setOnClickListener(this);
		this.leftFragment = leftFragment;
		this.rightFragment = rightFragment;
		initFragment();
	}
	
    private void initFragment() {
    	pager = (ViewPager) findViewById(R.id.pager);
    	liner_1 = (TextView) findViewById(R.id.liner_1);
    	liner_2 = (TextView) findViewById(R.id.liner_2);
		fragments = new ArrayList<Fragment>();
		fragments.add(leftFragment);
		fragments.add(rightFragment);
		initPager();
	}

	private void initPager() {
		adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Page 0 underlines the left button; any other index underlines the right one.
				if (index == 0) {
					liner_1.setVisibility(View.VISIBLE);
					liner_2.setVisibility(View.INVISIBLE);
				} else {
					liner_2.setVisibility(View.VISIBLE);
					liner_1.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void setPage(int num) {
		pager.setCurrentItem(num);
	}

	public int getPage() {
		// Returns 0 before setInfo has created the pager.
		return pager != null ? pager.getCurrentItem() : 0;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Empty by default, so an adapter built with the one-argument constructor shows no pages.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}
		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Overrides the switch-bar onClick from BaseFragmentActivity. The underline is set here, and
	 * onPageSelected sets it again once the page changes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rl:
			liner_1.setVisibility(View.VISIBLE);
			liner_2.setVisibility(View.INVISIBLE);
			pager.setCurrentItem(0);
			break;
		case R.id.right_rl:
			liner_2.setVisibility(View.VISIBLE);
			liner_1.setVisibility(View.INVISIBLE);
			pager.setCurrentItem(1);
			break;
		}
	}
	

	public Order getOrderObject(){
		return mOrder;
	}
}

/*
 * Shows a three-tab profile screen: a ViewPager holds three fragments, and three buttons sit above
 * it, each with an indicator bar. A button tap or a swipe ends in the same state, with only the
 * matching bar visible and the pager on that index. currentpager records the last selected page so
 * onResume can restore it. setPage and getPage expose the pager position to the base class.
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

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.fragment.ExperienceFragment;
import com.eltaro.app.JS.v2.fragment.IndividualResumeFragment;
import com.eltaro.app.JS.v2.fragment.ProjectIntroFragment;

import java.util.ArrayList;
import java.util.List;

public class MyInfoActivity extends BaseTitleActivity implements  View.OnClickListener{
	private ViewPager pager = null;
	private Fragment leftFragment;
	private Fragment midFragment;
	private Fragment rightFragment;
	private View lbar;
	private View mbar;
	private View rbar;
	
	/**
	 * Fragments in page order: 0 left, 1 middle, 2 right; the adapter reads pages straight from
	 * this list, so its order sets the tab order.
	 */
	private ArrayList<Fragment> fragments = null;
	private PagerAdapter mPagerAdapter = null;
	/**
	 * Updated only by onPageSelected; starting at 0 makes the first resume show the left page.
	 */
	private int currentpager=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		setTitleName("个人资料");
		pager = (ViewPager) findViewById(R.id.pager);
		lbar=findViewById(R.id.liner_1);
		mbar=findViewById(R.id.liner_2);
		rbar=findViewById(R.id.liner_3);
		
		// The three tab buttons share this activity as click listener, and onClick tells them
		// apart by id.
		leftBt=(Button) findViewById(R.id.personal_rl);
		midBt=(Button) findViewById(R.id.ex_rl);
		rightBt=(Button) findViewById(R.id.sAdd_rl);
		leftBt.setOnClickListener(this);
		rightBt.setOnClickListener(this);
		midBt.setOnClickListener(this);
		leftFragment = new IndividualResumeFragment();
		midFragment = new ExperienceFragment();
		rightFragment = new ProjectIntroFragment();
		// The fragments must exist before this call, because initFragments builds the list and
		// then the adapter from them.
		initFragments();
		
	}
	
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(leftFragment);
		fragments.add(midFragment);
		fragments.add(rightFragment);

		initPager();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager() {
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {

				// Swipes and setCurrentItem calls both land here; e.g. index 2 shows only rbar,
				// and an index outside 0 to 2 leaves the bars unchanged.
				currentpager=index;
				System.out.println("currentpager:"+currentpager);
				if (index == 0) {
					lbar.setVisibility(View.VISIBLE);
					mbar.setVisibility(View.INVISIBLE);
					rbar.setVisibility(View.INVISIBLE);
				} else if (index == 1) {
					lbar.setVisibility(View.INVISIBLE);
					mbar.setVisibility(View.VISIBLE);
					rbar.setVisibility(View.INVISIBLE);
				} else if (index == 2) {
					lbar.setVisibility(View.INVISIBLE);
					mbar.setVisibility(View.INVISIBLE);
					rbar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Stays empty with the one-argument constructor, which then reports zero pages; the
		 * two-argument constructor replaces it with the caller's list.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fragmentManager,
				ArrayList<Fragment> fragments) {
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
	
	@Override
	public void setPage(int num) {
		pager.setCurrentItem(num);
	}

	@Override
	public int getPage() {
		// Returns 0 before onCreate has found the pager.
		return pager != null ? pager.getCurrentItem() : 0;
	}
	@Override
	public void onClick(View v) {
		// Bars are also set directly here, so the indicator changes as soon as a tab is tapped,
		// including the page already shown.
		switch (v.getId()) {
		case R.id.personal_rl:
			lbar.setVisibility(View.VISIBLE);
			rbar.setVisibility(View.INVISIBLE);
			mbar.setVisibility(View.INVISIBLE);
			pager.setCurrentItem(0);
			break;
		case R.id.ex_rl:
			lbar.setVisibility(View.INVISIBLE);
			mbar.setVisibility(View.VISIBLE);
			rbar.setVisibility(View.INVISIBLE);
			pager.setCurrentItem(1);
			break;
		case R.id.sAdd_rl:
			lbar.setVisibility(View.INVISIBLE);
			mbar.setVisibility(View.INVISIBLE);
			rbar.setVisibility(View.VISIBLE);
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}
	
    @Override
    protected void onResume() {
		// Restores the last selected page; currentpager lasts only as long as this instance does.
		pager.setCurrentItem(currentpager);
		super.onResume();
	}
}

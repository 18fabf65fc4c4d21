/*
 * Screen with the title 推荐有奖 that hands BaseTitleActivity two labelled tabs, one for recommending
 * technicians and one for recommending customers, each backed by its own fragment.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;

import com.eltaro.app.JS.v2.fragment.RecommendGkFragment;
import com.eltaro.app.JS.v2.fragment.RecommendJsFragment;

/**
 * 推荐有奖
 * 
 *
 */
public class RewordOppActivity extends BaseTitleActivity
{

	public RewordOppActivity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitleName("推荐有奖");
		setInfo("推荐技师", "推荐客户", new RecommendJsFragment(),new RecommendGkFragment());
		
	}

}

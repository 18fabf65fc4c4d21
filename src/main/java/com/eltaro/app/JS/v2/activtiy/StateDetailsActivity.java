package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;

import com.eltaro.app.JS.v2.fragment.OrderDetailFragment;
import com.eltaro.app.JS.v2.fragment.OrderStateFragment;

/**
 * 订单中心状态详情 
 *
 */
public class StateDetailsActivity extends BaseTitleActivity
{

	public StateDetailsActivity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The labels and fragments are paired by position: order state first, order detail second.
		setInfo("订单状态", "订单详情", new OrderStateFragment(), new OrderDetailFragment());
	}

}

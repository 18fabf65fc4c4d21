/*
 * Shows a finished order's charges from an sc_order_info passed as the serializable orderInfo
 * extra, without any network request. onCreate sets the rating from the order's score, picks the
 * customer icon by gender, and shows an already-rated note when the haveEva extra is 1. It fills
 * hours, unit price, extra fee, subtotal and total from the order's orders_info.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 *  查看费用明细
 *
 */

public class ChargesDetailedActivity extends BaseActivity{
	
	private Op.sc_order_info orderInfo;
	private TextView customerName;
	private ImageView customerIcon;
	private RatingBar ratings;
	private TextView iSEva;
	private int haveEva;
	private TextView workHours;
	private TextView total;
	private TextView danjia;
	private TextView chefei;
	private TextView xiaoji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charges_detailed);
		
		// The orderInfo extra is required: without it orderInfo is null and the getStif call below
		// throws.
		orderInfo = (Op.sc_order_info) getIntent().getSerializableExtra("orderInfo");
		System.out.println("orderInfo："+orderInfo);
		customerName = (TextView) findViewById(R.id.tv_customer_name);
		customerIcon = (ImageView) findViewById(R.id.iv_customer_icon);
		ratings = (RatingBar) findViewById(R.id.rating_charges);
		ratings.setRating(orderInfo.getStif().getScore());
		
		// Gender 0 gets the girl avatar; every other value gets the boy avatar.
		if (orderInfo.getOdif().getGender() == 0){
			customerIcon.setImageResource(R.drawable.touxiang_girl);
		} else {
			customerIcon.setImageResource(R.drawable.touxiang_boy);
		}
		
		iSEva = (TextView) findViewById(R.id.tv_isEva);
		haveEva = getIntent().getIntExtra("haveEva", 0);
		if (haveEva == 1) {
			iSEva.setText("您已经评价了");
		}
		workHours = (TextView) findViewById(R.id.tv_work_hours);
		total = (TextView) findViewById(R.id.tv_total);
		danjia = (TextView) findViewById(R.id.tv_danjia);
		chefei = (TextView) findViewById(R.id.tv_chefei);
		xiaoji = (TextView) findViewById(R.id.tv_xiaoji);
		Data.orders_info oif = orderInfo.getOdif();
		customerName.setText(oif.getName());
		xiaoji.setText("￥"+oif.getTotalprice());
		danjia.setText("￥"+oif.getPrice()+"/小时");
		workHours.setText((oif.getDuration()-oif.getShours())+"小时");
		// The total is 80% of totalprice plus addprice; for example, 100 and 10 give "￥90.0". The
		// subtotal above shows totalprice unchanged.
		total.setText("￥"+((oif.getTotalprice()*0.8f)+oif.getAddprice()));
		chefei.setText("￥"+oif.getAddprice());
	}

	@Override
	public void back(View v) {
		finish();
	}
}

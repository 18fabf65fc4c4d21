/*
 * Manages work hours through two tabs that swap fragments in one container, one for default hours
 * and one for the hours of a single day. The add button opens AddWorkTimeActivity for a result and
 * uses isDef to tell it which tab is shown. The START and END hours it returns are posted as a
 * cs_setworktime request, either as the default or for the day in TIME_SETTING_TIMESTAMP,
 * depending on the result code. On a return code of 1 a toast is shown and the visible tab is
 * asked to reload.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.fragment.PlanDefWorkTimeFragment;
import com.eltaro.app.JS.v2.fragment.PlanWorkTimeFragment;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Op;

public class TimeSettingActivity extends BaseFragmentActivity {

	/**
	 * True while the default tab is shown; only leftBar and rightBar set it, and it is sent to
	 * AddWorkTimeActivity.
	 */
	private boolean isDef ;
	
	private int startTime;
	private int endTime;
	/**
	 * This class only reads this value and never writes it; it starts at 0.
	 */
	public static long TIME_SETTING_TIMESTAMP = 0;
	
	private FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timesetting);
		setTitleName("工作时间");
		setRightTips("添加", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeSettingActivity.this , AddWorkTimeActivity.class);
				intent.putExtra("isDef", isDef);
				startActivityForResult(intent, 100);
				
			}
		});
		// The screen opens on the default tab.
		leftBar();
		TextView def =(TextView) findViewById(R.id.text_def);
		// Besides the onDef and onDay click handlers, the default label switches tabs by focus:
		// gaining focus shows the default tab and losing it shows the day tab.
		def.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					leftBar();
				}else
				{
					rightBar();
				}
			}
		});
		
	}
	
	public void onDef(View view){
		leftBar();
	}
	
	public void onDay(View view){
		rightBar();
	}

	private void leftBar(){
		isDef = true;
		findViewById(R.id.right_view).setVisibility(View.GONE);
		findViewById(R.id.left_view).setVisibility(View.VISIBLE);
		// Each switch creates a new fragment and replaces the container's content, so a tab keeps
		// no state across switches.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_timesetting, new PlanDefWorkTimeFragment());
		transaction.commit();
	}
	private void rightBar(){
		isDef = false;
		findViewById(R.id.left_view).setVisibility(View.GONE);
		findViewById(R.id.right_view).setVisibility(View.VISIBLE);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_timesetting, new PlanWorkTimeFragment());
		transaction.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && data != null)
		{
			// Missing extras fall back to 8 and 22, so an Intent carrying only START 9 posts the
			// hours 9 to 22.
			startTime = data.getIntExtra("START", 8);
			endTime = data.getIntExtra("END", 22);
			// Result code 101 posts default hours and 102 posts hours for the day; any other code,
			// including a cancel, posts nothing even though the hours were already read.
			if(resultCode==101)//添加默认
			{
				addWorkTime(true);
			}else if(resultCode==102)//添加当天工作时间
			{
				addWorkTime(false);
			}
		}
	}

	
	/**
	 * Fetches the shown tab's list again: its own fetch on resume may have run before the add.
	 */
	private void reloadTab(){
		Fragment tab = getSupportFragmentManager().findFragmentById(R.id.fragment_timesetting);
		if(tab.isResumed())
		{
			tab.onResume();
		}
	}

	private void addWorkTime(boolean isAddDef){
		if(isAddDef)
		{
			setDefWorkTime();
		}else
		{
			setTodayWorkTime();
		}
	}
	
	
	private void setDefWorkTime(){
		Op.cs_setworktime.Builder op = Op.cs_setworktime.newBuilder();
		op.setUid(BaseApplication.UID);
		op.setStarthours(startTime);
		op.setEndhours(endTime);
		op.setOptype(0);
		byte[] result = op.build().toByteArray();
		// err is empty, so a failed request gives the user no feedback; the toast and reload
		// happen only on an sc_code with return code 1.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SETDEFWORKTIME, result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {
				
			}
			
			@Override
			public void callback(ProBuf proBuf) {
				if(proBuf.getObj() instanceof Op.sc_code){
					Op.sc_code acode = (Op.sc_code) proBuf.getObj();
										if(acode.getReturncode().getReturncode()==1){
											Toast.makeText(mCtx, "设置默认时间成功", Toast.LENGTH_SHORT).show();	
											reloadTab();
											 
										}
				}
				
			}
		});

		
	}
	
	/**
	 * The day is taken from TIME_SETTING_TIMESTAMP, and the request is prefixed with SETWORKTIME
	 * instead of SETDEFWORKTIME.
	 */
	private void setTodayWorkTime(){
		Op.cs_setworktime.Builder op = Op.cs_setworktime.newBuilder();
		op.setUid(BaseApplication.UID);
		op.setDatetime(TIME_SETTING_TIMESTAMP);
		op.setStarthours(startTime);
		op.setEndhours(endTime);
		op.setOptype(0);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SETWORKTIME, result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {
				
			}
			
			@Override
			public void callback(ProBuf proBuf) {
				if(proBuf.getObj() instanceof Op.sc_code)
				{
					Op.sc_code acode = (Op.sc_code) proBuf.getObj();
										if(acode.getReturncode().getReturncode()==1){
											Toast.makeText(mCtx, "设置该天工作时间成功", Toast.LENGTH_SHORT).show();	
											reloadTab();
										}
				}
				
			}
		});

		
	}
}

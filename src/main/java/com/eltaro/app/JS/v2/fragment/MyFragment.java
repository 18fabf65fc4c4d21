/*
 * Builds the account screen. onCreateView inflates the layout, then init() fills in the name, the
 * rating and an eight-cell menu grid. setInfo() then sets the name and rating again from the
 * stored user, loads the avatar and wires up the call link. Titles and icons come from two
 * parallel arrays joined by index into MyInfo items that PictureAdapter draws, and skip() maps a
 * tapped cell's position to the screen it opens. The call link shows a dialog whose click handler
 * dials the fixed number through callPhone().
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.BalanceActivity;
import com.eltaro.app.JS.v2.activtiy.BillNewActivity;
import com.eltaro.app.JS.v2.activtiy.MyInfoActivity;
import com.eltaro.app.JS.v2.activtiy.MyRewordActivity;
import com.eltaro.app.JS.v2.activtiy.Personal4PwdActivity;
import com.eltaro.app.JS.v2.activtiy.ProtocolActivity;
import com.eltaro.app.JS.v2.activtiy.RewordOppActivity;
import com.eltaro.app.JS.v2.activtiy.TimeSettingActivity;
import com.eltaro.app.JS.v2.bean.MyInfo;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.util.DialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends Fragment{
	private View mView;
	private GridView gridView;
	private List<MyInfo> list;
	private TextView mServantNameTv;
	private RatingBar mLevel;
	
	/**
	 * Entry i of titles pairs with entry i of images and with case i of skip(), so reordering one
	 * array without the others mislabels cells. An images array shorter than titles makes init()
	 * throw ArrayIndexOutOfBoundsException.
	 */
	String[]titles={"个人资料","工作时间","余额提现","我的账单","推荐有奖","我的奖励","修改密码","服务协议"};
	int[]images={R.drawable.info_btn_porfike,R.drawable.info_btn_worktime,R.drawable.info_btn_wdrl,R.drawable.info_btn_project,R.drawable.info_btn_rcmd,R.drawable.info_btn_reward,R.drawable.info_btn_password,R.drawable.info_btn_pact};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both init() and setInfo() look up views in mView, so it must be inflated before either
		// of them runs.
		mView=View.inflate(getActivity(), R.layout.fragment_myinfo, null);
		
		init();
		setInfo();
		return mView;
	}
	
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which on Android
	 * requires the CALL_PHONE permission. Here it is reached from the click handler that
	 * show_call() passes to the dialog.
	 */
	public void callPhone(){
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	
	public void show_call(){
		// The call is made by the handler passed in, which runs callPhone(); the null and the
		// number are handed to DialogUtil as they are.
		DialogUtil.show_call(getActivity(), null, "4000000000", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
	}
	
	
	/**
	 * The rating here replaces the one init() set, showing score divided by volume (0 while the
	 * volume is 0).
	 */
	public void setInfo(){
		// The user is read again from UserDao rather than reused from init(). tv_servant_name is
		// the same view init() already filled, so its text is set twice.
		UserDao userDao=new UserDao(getActivity());
		User user=userDao.findUser();
		ImageView header=(ImageView)mView.findViewById(R.id.iv_header);
		TextView username=(TextView)mView.findViewById(R.id.tv_servant_name);
		username.setText(user.name);
		TextView call=(TextView)mView.findViewById(R.id.call_tv);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show_call();
			}
		});
		try {
			// A null or empty avatar skips loading and leaves whatever image the layout gives
			// iv_header. Otherwise a failed load falls back to com_icon_heads through error().
			if (!TextUtils.isEmpty(user.avatar)) {
	        	Picasso.with(getActivity()).load(user.avatar).error(R.drawable.com_icon_heads).into(header);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RatingBar score=(RatingBar)mView.findViewById(R.id.rating_myinfo);
		// The rating is the score averaged over volume, and the zero check avoids dividing by
		// zero; for example, score 40 with volume 10 gives a rating of 4.
		float grade=user.volume==0?0:user.score/user.volume;
		 score.setRating(grade);
	}
	private void init() {
		mServantNameTv=(TextView)mView.findViewById(R.id.tv_servant_name);
		mServantNameTv.setText(new UserDao(getActivity()).findUser().name);
		mLevel=(RatingBar)mView.findViewById(R.id.rating_myinfo);
		mLevel.setRating(new UserDao(getActivity()).findUser().score);
		// The grid's items are rebuilt from the two arrays each time the view is created, with one
		// MyInfo per title.
		list=new ArrayList<MyInfo>();
		for (int i = 0; i < titles.length; i++) {
			MyInfo m=new MyInfo();
			m.title=titles[i];
			m.image=images[i];
			list.add(m);
		}
		
		gridView=(GridView)mView.findViewById(R.id.info_gv);
		// A transparent selector hides the grid's default highlight, so pressed feedback comes
		// only from the alpha changes in the touch listener below.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		gridView.setAdapter(new PictureAdapter(list, getActivity()));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
			 // The first tap opens the cell's screen and installs the touch listener. From then on
			 // that cell navigates when the finger lifts (a scroll takes the touch away first), and
			 // because onTouch returns true it keeps the later events to itself.
			 view.setBackgroundColor(Color.TRANSPARENT);
			 skip(position);
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// 修改背景色
							view.setBackgroundColor(Color.TRANSPARENT);
							// Half alpha marks the cell as pressed; MOVE and UP set it back to
							// full alpha.
							view.setAlpha(0.5f);
							break;
						case MotionEvent.ACTION_MOVE:
							// 修改背景色
							view.setBackgroundColor(Color.TRANSPARENT);
							view.setAlpha(1.0f);
							break;
						case MotionEvent.ACTION_UP:
							// 修改背景色
							view.setBackgroundColor(Color.TRANSPARENT);
							view.setAlpha(1.0f);
							//执行跳转
							skip(position);
							break;
						default:
							break;
						}
						return true;
					}
				});

			}
		});
	}
	
	/**
	 * Positions follow the order of titles. Any position outside 0 to 7 leaves intent null, and
	 * nothing is started.
	 */
	public void skip(int position){
		Intent intent=null;
		switch (position) {
		case 0:
			intent=new Intent(getActivity(),MyInfoActivity.class);
			break;
		case 1:
			intent=new Intent(getActivity(),TimeSettingActivity.class);
			break;
		case 2:
			intent=new Intent(getActivity(),BalanceActivity.class);
			break;
		case 3:
			intent=new Intent(getActivity(),BillNewActivity.class);
			break;
		case 4:
			intent=new Intent(getActivity(),RewordOppActivity.class);
			break;
		case 5:
			 intent=new Intent(getActivity(),MyRewordActivity.class);
			break;
		case 6:
			 intent=new Intent(getActivity(),Personal4PwdActivity.class);
			break;
		case 7:
			intent=new Intent(getActivity(),ProtocolActivity.class);
			break;
		default:
			break;
		}
		if(intent!=null){
			startActivity(intent);
		}
	}

	/**
	 * Keeps the list reference it is given and reads from it directly.
	 */
	class PictureAdapter extends BaseAdapter {
		private List<MyInfo> list;
		public PictureAdapter(List<MyInfo> list, Context context) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
		    MyInfo info=list.get(position);
			// A cell is inflated only when the grid has no recycled view. A recycled view carries
			// its ViewHolder in its tag, which saves the findViewById lookups. Both branches then
			// rebind the text and icon, so a reused cell shows the item at its new position.
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.item_myinfo, null);
				viewHolder=new ViewHolder();
				viewHolder.title=(TextView)convertView.findViewById(R.id.info);
				viewHolder.image=(ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			viewHolder.title.setText(info.title);
			viewHolder.image.setImageResource(info.image);
			return convertView;
		}
		
	}
	
	class ViewHolder{
		public ImageView image;
		public TextView title;
	}
}

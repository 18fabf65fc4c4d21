/*
 * Implements the service-provider sign-up screen: it checks the user name live against the server,
 * sends an SMS code with a countdown, validates the form and posts the registration. Typing a 3–12
 * unit name triggers inspect(), whose reply sets the repeat flag that checkInput() later reads.
 * The register button runs a network check, then regsiter(), then submit(). submit() calls
 * checkInput(), builds the protobuf request from the filled RegisterInfo, and adds location from
 * BaseApplication.lonlat and a city id from Constants.cityMap, which getCity() fills at startup.
 * On success it stores the returned servant id and moves to RegisterStep1Activity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.LonLat;
import com.eltaro.app.JS.v2.bean.RegisterInfo;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.CheckUtil;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.PhoneWatcher;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UToast;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 服务者注册主界面
 * **/
public class RegisterMainActivity extends BaseActivity implements View.OnClickListener {
	TextView chicoe_tv;
	TextView check;     // 6-18位字符
	private RadioButton male; // 性别征
	private EditText password;  // 密码
	private ImageView look;    //查看密码
	private FrameLayout look_parent;
	private EditText confirm_pwd;   //确认密码
	private EditText tel_num;       //电话
	private EditText username;      //用户名
	private EditText smscode;      // 验证码
	private ImageView error_img;    // 错误的x
	/**
	 * Countdown that locks the get-code button; it is created once in onCreate and restarted for
	 * each valid code request.
	 */
	private TimeCount time;
	private Button getCode;    //获取验证码
	/**
	 * Whether the password is shown as plain text; look_parent clicks flip it.
	 */
	private boolean lookBool=false;
	TextView ts_2;
	private TextView ts;
	/**
	 * Replaced with a new object on every checkInput() call; submit() reads the fields
	 * checkInput() just filled.
	 */
	private RegisterInfo info;
	/**
	 * True when the server reported the current name as taken; cleared on every edit of the name,
	 * so a stale result never blocks a changed name.
	 */
	private boolean repeat=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resigter_main);
		init();  //初始化控件
		// 2*60*1000 ms total with 1000 ms ticks, so the button counts down from about 120 seconds.
		time=new TimeCount(2*60*1000, 1000);
		setTitleName("注册");
		setBack("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts loading the city-name-to-id map early so it is likely filled by the time submit()
		// looks up the current city.
		getCity();
	}
	public void init(){
		smscode = (EditText)findViewById(R.id.smscode);
		smscode.setOnClickListener(this);
		password = (EditText)findViewById(R.id.password);
		look = (ImageView)findViewById(R.id.look_pwd);
		check = (TextView)findViewById(R.id.check_pwd);
		look_parent = (FrameLayout)findViewById(R.id.look_parent);
		look_parent.setOnClickListener(this);
		View pwd_row = findViewById(R.id.pwd_row);
		pwd_row.setOnClickListener(this);
		View name_row = findViewById(R.id.name_row);
		name_row.setOnClickListener(this);
		View phone_row = findViewById(R.id.phone_row);
		phone_row.setOnClickListener(this);
		// Password and phone fields get their live feedback from PhoneWatcher; only the name
		// watcher is set up inline below.
		PhoneWatcher.pwdWatcher(password, check);
		tel_num = (EditText)findViewById(R.id.tel_num);
		error_img = (ImageView)findViewById(R.id.error_img);
		PhoneWatcher.textWatcher(tel_num, error_img);
		ts = (TextView)findViewById(R.id.ts);
		username = (EditText)findViewById(R.id.username);
		username = (EditText)findViewById(R.id.username);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit; the server check is repeated only when the length is in
				// range and a network is present, and its callback may set repeat back to true.
				repeat=false;
				String name = username.getText().toString().trim();
				ImageView nameTick = (ImageView)findViewById(R.id.name_ts);
				// Length in display units from getWordCount, so "ab张" counts as 4.
				int count = getWordCount(name);
				if(count>=12||(count<3&&count!=0)){
					ts.setVisibility(View.VISIBLE);
					ts.setText("2-12位字符之间");
					nameTick.setVisibility(View.GONE);
				}
				if(count<=12&&count>=3){
					ts.setVisibility(View.GONE);
					nameTick.setImageResource(R.drawable.icon_tick);
					nameTick.setVisibility(View.VISIBLE);
					if(NetworkUtil.checkNetWork(RegisterMainActivity.this)!=0){
						inspect();
					}
					
				}
				
			}
		});
		getCode = (Button)findViewById(R.id.code);
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtil.checkNetWork(RegisterMainActivity.this)!=0){
					getAuthCode();
				}else{
					UToast.show(getApplicationContext(), "没有网络连接");
				}
			}
		});
		male = (RadioButton)findViewById(R.id.male);
		Button register =(Button)findViewById(R.id.register_bt);
		register.setOnClickListener(this);
	}
	public void protocol(View v){
		Intent intent =new Intent(getApplicationContext(),ProtocolActivity.class);
		startActivity(intent);
	}
	/**
	 * Sends the trimmed name as a cs_action_qy request under the NAME_SINGLE code and updates the
	 * tick icon and hint text from the reply.
	 */
	public void inspect(){
		String name = username.getText().toString().trim();
		Op.cs_action_qy.Builder op=Op.cs_action_qy.newBuilder();
		System.out.println(name);
		op.setId(name);
		byte[] result=op.build().toByteArray();
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.NAME_SINGLE, result), new HttpUtil.CallBack() {
			
			@Override
			public void callback(ProBuf probuf) {
				
				if (probuf.getObj() instanceof Op.sc_code) {
					Op.sc_code acode = (Op.sc_code) probuf.getObj();
					// A return code of 0 means the name is already taken here; any other code
					// shows the tick.
					if(acode.getReturncode().getReturncode()==0){
						ImageView nameTick = (ImageView)findViewById(R.id.name_ts);
						nameTick.setVisibility(View.GONE);
						ts.setText("用户名重复");
						repeat=true;
						ts.setVisibility(View.VISIBLE);
						
					}else{
						ImageView nameTick = (ImageView)findViewById(R.id.name_ts);
						nameTick.setVisibility(View.VISIBLE);
						ts.setVisibility(View.GONE);
					}
				}else{
					// err is empty in this callback, so a reply that is not an sc_code leaves the
					// UI unchanged.
					err(probuf);
				}
			}
			
			@Override
			public void err(ProBuf proBuf) {

			}
		});
	}
	/**
	 * Counts code points 0–255 as one unit and everything else as two. For example, "abc" gives 3,
	 * "张三" gives 4 and "a张" gives 3. An empty string gives 0.
	 */
	public static int getWordCount(String s)  
	{  
	    int length = 0;  
	    for(int i = 0; i < s.length(); i++)  
	    {  
	        int ascii = Character.codePointAt(s, i);  
	        if(ascii >= 0 && ascii <=255)  
	            length++;  
	        else  
	            length += 2;  
	           
	    }  
	    return length;  
	} 
	/**
	 * Checks the fields in a fixed order: name not repeated, name, password, confirmation, phone,
	 * SMS code, then the agreement box. It stops at the first failure and shows a toast for it. It
	 * returns true only when every check passes, and it fills info as it goes.
	 */
	public boolean checkInput(){
		boolean isValid=false;
		info = new RegisterInfo();
		int count;
		username.getText().toString().trim();
		if(repeat){
			Toast.makeText(getApplicationContext(), "用户名重复", Toast.LENGTH_SHORT).show();
		}else{
			info.userName = username.getText().toString().trim();
			count = getWordCount(info.userName);
			if(TextUtils.isEmpty(info.userName)){
				Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
			}else if(count<=12&&count>=3){
				// Gender is 1 when the male button is checked and 0 otherwise.
				if(male.isChecked()){
					info.sex = 1;
				}else{
					info.sex=0;
				}
				info.password  = password.getText().toString().trim();
				if(TextUtils.isEmpty(info.password)){
					Toast.makeText(getApplicationContext(), "请设置密码", Toast.LENGTH_SHORT).show();
				}else if(info.password.length()>=6&&info.password.length()<=18){
					// The confirmation is copied from the password rather than read from the
					// confirm_pwd field.
					info.confirm_pwd  = info.password;
					if(TextUtils.isEmpty(info.confirm_pwd)){
						Toast.makeText(getApplicationContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
					}else if(!info.confirm_pwd.equals(info.password)){
						Toast.makeText(getApplicationContext(), "两次密码输入不一样", Toast.LENGTH_SHORT).show();
					}else{
						info.tel_num = tel_num.getText().toString().trim();
						if(TextUtils.isEmpty(info.tel_num)){
							Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
						}else if(!CheckUtil.isMobileNO(info.tel_num)){
							Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						}else{
							info.smscode = smscode.getText().toString().trim();
							if(TextUtils.isEmpty(info.smscode)){
								Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
							}else{
										CheckBox agreeBox = (CheckBox)findViewById(R.id.checkBox);
										if(agreeBox.isChecked()){
											isValid=true;
										}else{
											Toast.makeText(mCtx, "请同意协议", Toast.LENGTH_SHORT).show();
										}
							}
						}
					}
				}else{
					Toast.makeText(getApplicationContext(),"密码格式错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), count+"用户名格式错误", Toast.LENGTH_SHORT).show();
			}
		}
		return isValid;
	}
	/**
	 * Locks the phone field so the number cannot change while a code is pending. Empty or
	 * malformed numbers unlock it at once, and so does any server error through err(). The success
	 * path leaves it locked.
	 */
	public void getAuthCode(){
		System.out.println("进入获取验证码方法");
		//1.获取用户所录入的电话
		String phone = tel_num.getText().toString().trim();
		tel_num.setEnabled(false);
		
		//判断手机号码是否为空
		if(TextUtils.isEmpty(phone)){
			//提示用户不能为空
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			tel_num.setEnabled(true);
			
		}else{//不为空，判断号码格式是否正确
			
			boolean b = CheckUtil.isMobileNO(phone);
			if(b){//符合要求
				//计时器启动
				time.start();
				
				//发送请求，获取验证码
				Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
				Data.sms_code.Builder data = Data.sms_code.newBuilder();
				data.setPhone(phone);
				op.setCode(data);
				// Code type 0 is sent for this sign-up SMS request.
				op.setCodetype(0);
				byte[] result = op.build().toByteArray();
				HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new HttpUtil.CallBack() {
							
					@Override
					public void callback(ProBuf probuf) {

						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							//验证码返回成功
							if(acode.getReturncode().getReturncode()==1){
								Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
								getCode.setBackgroundResource(R.drawable.shape_evaluate_btn);
								getCode.setTextColor(Color.parseColor("#A2BCC7"));
							}else{
								Hint.hint(acode.getReturncode().getReturncode(), getApplicationContext());
								err(probuf);
							}
						}else{
							err(probuf);
						}
					}
						
					@Override
					public void err(ProBuf proBuf) {
						tel_num.setEnabled(true);
						// The cast assumes the reply object is an sc_code. If it is not, the
						// exception is printed, and the countdown and button text stay as they
						// are, though the phone field is already unlocked.
						try{
							Op.sc_code acode = (Op.sc_code) proBuf.getObj();
							int state = acode.getReturncode().getReturncode();
							Hint.hint(state, getApplicationContext());
							time.cancel();
							getCode.setText("获取验证码");
							getCode.setClickable(true);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
						
						
				});
			}else{//不符合要求
				tel_num.setEnabled(true);
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
	}

	class TimeCount extends CountDownTimer {   
		public TimeCount(long millisInFuture, long countDownInterval) {   
		    super(millisInFuture, countDownInterval);
		                
		}   
		@Override  
		public void onFinish() {   
		    getCode.setText("重新验证");
		    getCode.setBackgroundResource(R.drawable.selector_login_btn);
			getCode.setTextColor(R.drawable.selector_login_text_color);
			getCode.setClickable(true);
		}   
		@Override  
		public void onTick(long millisUntilFinished) {   
		    getCode.setClickable(false);
		    getCode.setText(millisUntilFinished/1000+"秒");
		}   
	}
	/**
	 * POSTs to CITY_URL and expects a JSON array of objects with string "name" and "id" fields. It
	 * stores each pair in the shared Constants.cityMap with the id parsed to an int. Parse errors
	 * are printed and failures are ignored, so the map can stay empty.
	 */
	public void getCity(){
	
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] header, byte[] data) {
				try {
					if(code==200){
						String json = new String(data,"UTF-8");
						JSONArray jsonArray= new JSONArray(json);
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// If an id is not numeric, parseInt throws; the loop stops there and
							// the entries already added are kept.
							Constants.cityMap.put(jsonObject.getString("name"), Integer.parseInt(jsonObject.getString("id")));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		};
		client.post(Constants.CITY_URL ,handler);
	}
	
	/**
	 * Checks the active network through ConnectivityManager; onClick has already run a separate
	 * check through NetworkUtil before calling this.
	 */
	private void regsiter(){
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
				submit();
		    }else {
				Toast.makeText(getApplicationContext(), "无互联网连接,请检查", Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * 验证网是否有效
	 */
	public void checkNetWork(){
		int netWorkstate = NetworkUtil.checkNetWork(getApplicationContext());
		if(netWorkstate == 0) {
			//无网络连接，提示检查网络
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 提交数据的操作
	 */
	public void submit() {
		// Nothing is sent unless checkInput() passes; info then holds the values used below.
		if(checkInput()){
			System.out.println("注册方法");
			Op.cs_rgservant.Builder op =Op.cs_rgservant.newBuilder();
			op.setUsername(info.userName);
			op.setGender(info.sex);
			op.setPhone(info.tel_num);
			op.setPwd(info.password);
			try {
				// The SMS code goes out as an int, so non-numeric input shows a toast and cancels
				// the submit.
				op.setSmscode(Integer.parseInt(info.smscode));
			} catch (Exception e1) {
				Toast.makeText(getApplicationContext(), "验证码有错", Toast.LENGTH_SHORT).show();
				return ;
			}
			op.setRmphone("");
			// Location comes from the shared BaseApplication.lonlat; missing city, address or
			// coordinates are sent as empty strings or 0.0 rather than left unset.
			LonLat lonLat=BaseApplication.lonlat;
			if(lonLat.city!=null){
				op.setCity(lonLat.city);
				// The lookup returns null when getCity() has not finished or the city name is
				// absent, so the fixed id 197 is sent instead.
				Integer cityId=Constants.cityMap.get(lonLat.city);
				// 城市列表未加载或未找到时使用默认城市id
				op.setCityid(cityId != null ? cityId : 197);
			}else{
				op.setCity("");
				op.setCityid(197);
			}
			if(lonLat.address!=null){
				op.setArea(lonLat.address);
			}else{
				op.setArea("");
			}
			if(lonLat.Lati!=0.0){
				op.setLot(lonLat.Lati);
			}else{
				op.setLot(0.0);
			}
			if(lonLat.Longi!=0.0){
				op.setLon(lonLat.Longi);
			}else{
				op.setLon(0.0);
			}
			op.setSrc("91沐足");
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.REGISTER_TECH, result), new HttpUtil.CallBack() {

				@Override
				public void callback(ProBuf probuf) {
					
					if (probuf.getObj() instanceof Op.sc_code) {
						System.out.println("返回的是"+probuf.getCode());
					}
					
					// Any sc_code reply is only shown as a hint through Hint, and the user stays
					// on this screen.
					if (probuf.getObj() instanceof Op.sc_code) {
						Op.sc_code acode =  (Op.sc_code) probuf.getObj();
						int state = acode.getReturncode().getReturncode();
						Hint.hint(state, getApplicationContext());
					}
					// A sc_loginrst reply means registration succeeded. The returned servant info
					// becomes the global BaseApplication.servantInfo.
					if (probuf.getObj() instanceof Op.sc_loginrst) {
						Op.sc_loginrst op = (Op.sc_loginrst) probuf.getObj();
						BaseApplication.servantInfo = op.getSinfo();
						String id=BaseApplication.servantInfo.getSrinfo().getId();
						UserDao dao=new UserDao(getApplicationContext());
						// The stored uid is deleted before the new one is added, so only the fresh
						// id remains in UserDao; BaseApplication.UID is set to the same id.
						dao.delete();
						dao.addUid(id);
						BaseApplication.UID=id;
						System.out.println("register"+id);
						Intent intent =new Intent(getApplicationContext(),RegisterStep1Activity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from step 1
						// does not return to the filled form.
						finish();
					}
					
				}
				@Override
				public void err(ProBuf proBuf) {
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	@Override
	public void back(View v) {
		
		finish();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.register_bt:
			// Registration needs NetworkUtil to report a network here and regsiter() to see an
			// available active network.
			if(NetworkUtil.checkNetWork(this)!=0){
				regsiter();
			}else{
				UToast.show(getApplicationContext(), "没有网络连接");
			}
			break;
		// Tapping a row moves focus to its input, which widens the touch area.
		case R.id.name_row:
			username.requestFocus();
			break;
		case R.id.pwd_row:
			password.requestFocus();
			break;
		case R.id.phone_row:
			tel_num.requestFocus();
			break;
		case R.id.smscode:
			smscode.requestFocus();
			break;
		case R.id.look_parent:
			lookBool = !lookBool;
			if (lookBool) {
				look.setImageResource(R.drawable.com_bth_view_sel);
				// HideReturnsTransformationMethod shows the password as plain text, and
				// PasswordTransformationMethod masks it again; the eye icon follows the same flag.
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				look.setImageResource(R.drawable.com_bth_view_def);
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;

		default:
			break;
		}
		
	
		
	}
	
}

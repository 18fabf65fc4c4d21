/*
 * Collects a registrant's work history, work-age choice and certificate photos, and posts them as
 * one protobuf request as the third registration step. onCreate binds three fixed work-experience
 * rows and the first pair of certificate images, and gives each row's date field a picker that
 * writes the date back as 年月日 text. Tapping a certificate stores that image's tag and opens the
 * camera on a file; onActivityResult shows the photo and uploads it, keeping the returned URL in
 * urls under the tag. onComfirmWorkExp reads the shown rows through getWorkInfo, then either skips
 * to step 4 when nothing was entered, or sends the request and leaves the screen once return code
 * 1 arrives.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.StreamUtil;
import com.eltaro.app.JS.view.DoubleDatePickerDialog_fix;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

import org.json.JSONObject;

/**
 * 注册第三步，添加工作经验，并上传
 */
public class RegisterStep3Activity extends BaseActivity{
	/**
	 * Container for the certificate rows that addCerts appends; deleteCert hides its children by
	 * index.
	 */
	private LinearLayout mCertLY;
	/**
	 * The three work-experience rows from the layout; whether each is GONE decides whether
	 * getWorkInfo reads it.
	 */
	private View workExp1,workExp2,workExp3;
	/**
	 * Views shown and hidden together with the matching row by addWorkExp and deleteWorkExp.
	 */
	private View workExpView1,workExpView2,workExpView3;
	/**
	 * addWorkExp raises it and clamps it at 2 to choose a row to show; deleteWorkExp lowers it and
	 * caps it at 0.
	 */
	private int add=0;
	/**
	 * Next tag base for certificate images: each row holds two images tagged cert and cert+1, and
	 * the layout's first row takes 1 and 2, so the rows added after it take 3 and 4, 5 and 6...
	 */
	private int cert = 1;
	/**
	 * Filled by choice(); onComfirmWorkExp looks up the same view again into workAge.
	 */
	Spinner work_age;
	private Spinner workAge;
	/**
	 * Tag of the image the camera was last opened for, read by onActivityResult to find the
	 * ImageView in mMapCerts; being static, it is shared across instances.
	 */
	private static int tag = 0;// 标记图片是哪一个
	/**
	 * Last decoded photo, shown on the image and also used as the upload bytes.
	 */
	private Bitmap bitmap;// 本地获取图片
	/**
	 * Uploaded certificate URLs by the tag of their image, so deleting a row drops its own.
	 */
	private Map<Integer, String> urls = new TreeMap<Integer, String>();
	/**
	 * Rebuilt by getWorkInfo on each confirm, in the order of workExpViews.
	 */
	private List<Data.worksrd_info> workExps = new ArrayList<Data.worksrd_info>();//存放多条历史经验
	private List<View> workExpViews = new ArrayList<View>();
	private List<ImageView> mCerts = new ArrayList<ImageView>();
	/**
	 * Image tag to ImageView, so a camera result is drawn on the image that was tapped.
	 */
	private Map<Integer, ImageView> mMapCerts = new HashMap<Integer, ImageView>();
	/**
	 * From the isRejected intent extra; sent as isreject 1 or 0 and picks the screen opened after
	 * a successful submit.
	 */
	private boolean isRejected = false;//是否被拒绝
	private String pic = null;
	/**
	 * File the camera writes into; onActivityResult reads it back, so it must be set before the
	 * camera starts.
	 */
	private File photo = null;
	/**
	 * Upload token passed with every certificate upload.
	 */
	private static final String TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);
		
		workExp1 = findViewById(R.id.work_exp1);
		workExp2 = findViewById(R.id.work_exp2);
		workExp3 = findViewById(R.id.work_exp3);
		workExpView1 = findViewById(R.id.view_work_exp_1);
		workExpView2 = findViewById(R.id.view_work_exp_2);
		workExpView3 = findViewById(R.id.view_work_exp_3);
		
		workExpViews.add(workExp1);
		workExpViews.add(workExp2);
		workExpViews.add(workExp3);
		
		mCertLY = (LinearLayout) findViewById(R.id.ly_cert);
		// The layout's first pair takes tags 1 and 2, leaving cert at 3 for the first row addCerts
		// appends.
		ImageView img1 = (ImageView) findViewById(R.id.iv_certificate_one);
		img1.setTag(cert);
		mCerts.add(img1);
		ImageView img2 = (ImageView) findViewById(R.id.iv_certificate_two);
		img2.setTag(cert + 1);
		mCerts.add(img2);
		mMapCerts.put(cert, img1);
		mMapCerts.put(cert + 1, img2);
		cert += 2;
		
		isRejected = getIntent().getBooleanExtra("isRejected", false);
		choice();// Spinner
		setIndicator(findViewById(R.id.view_in_step3));
		Toast.makeText(this, "请您的完善工作经验", Toast.LENGTH_SHORT).show();
		// Each listener captures its own final EditText, so a picked date goes into the row that
		// was tapped; the picker opens on today.
		for (View view : workExpViews) {
			final EditText edt = (EditText)view.findViewById(R.id.work_exp_time);
			edt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Calendar c = Calendar.getInstance();
					DoubleDatePickerDialog_fix dialog = new DoubleDatePickerDialog_fix(
							RegisterStep3Activity.this, 0, new DoubleDatePickerDialog_fix.OnDateSetListener() {

								@Override
								public void onDateSet(
										DatePicker startDatePicker,
										int startYear,
										int startMonthOfYear,
										int startDayOfMonth) {

									// The picker's month is zero-based, so a month index of 0
									// prints as 1月; getWorkInfo parses this text back with the
									// yyyy年MM月dd日 pattern.
									String textString = String.format(
											"%d"+"年"+"%d"+"月"+"%d"+"日",
											startYear, startMonthOfYear + 1,
											startDayOfMonth);
									edt.setText(textString);
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH), true);
					dialog.show();
					
				}
			});
		}
		
	}
	
	//Spinner显示工作年龄
	public void choice(){
		// Entries come from R.array.wrok_age; onComfirmWorkExp treats the "工龄" entry as no choice
		// and reads the number before 年 from the others.
		work_age = (Spinner) findViewById(R.id.work_age);
		//像 R.array.wrok_age 这样的字符串数组资源文件，
		//可以使用由 createFromResource() 方法来创建 ArrayAdapter 对象。此字符串数组中包含的文本将用于填充 Spinner：
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wrok_age, R.layout.spinner_item);
		// 指定用于选择列表时所用的布局时
		adapter.setDropDownViewResource(R.layout.spinner_item);
		work_age.setAdapter(adapter);
			
	}
		
	//添加工作经验
	public void addWorkExp(View v){
		// From 0, the first call shows the second row and later calls the third; the first row's
		// branch runs only after deleteWorkExp has taken add below zero.
		add++;
		if(add>2){
			add=2;
			
		}
		if(add==0){
			workExpView1.setVisibility(View.VISIBLE);
			workExp1.setVisibility(View.VISIBLE);
		}
		if(add==1){
			workExpView2.setVisibility(View.VISIBLE);
			workExp2.setVisibility(View.VISIBLE);
		}
		if(add==2){
			workExpView3.setVisibility(View.VISIBLE);
			workExp3.setVisibility(View.VISIBLE);
		}
	}
	//删除工作经验
	public void deleteWorkExp(View v){
		// After any delete add is at most 0, so the next addWorkExp shows the first or the second
		// row.
		add--;
		if(add>0){
			add=0;
		}
		// The delete button's tag, 0 to 2, picks the row to hide; a tag that is not a number
		// throws NumberFormatException.
		switch (Integer.parseInt(v.getTag().toString())) {
		case 0:
			workExpView1.setVisibility(View.GONE);
			workExp1.setVisibility(View.GONE);
			break;
		case 1:
			workExpView2.setVisibility(View.GONE);
			workExp2.setVisibility(View.GONE);
			break;	
		case 2:
			workExpView3.setVisibility(View.GONE);
			workExp3.setVisibility(View.GONE);
			break;	

		default:
			break;
		}
		
		
	}
	
	public void  getWorkInfo(){
		// Cleared first so repeated confirms do not pile up the same rows.
		workExps.clear();
		for (View v : workExpViews) {
			// Only rows that are not GONE are read; blank place or post stays unset, so its getter
			// returns the protobuf default empty string.
			if (v.getVisibility() != View.GONE) {
				Data.worksrd_info.Builder workInfo = Data.worksrd_info.newBuilder();
				String place = ((EditText) v.findViewById(R.id.work_place))
						.getText().toString().trim();
				String post = ((EditText) v.findViewById(R.id.work_position))
						.getText().toString().trim();
				String time = ((EditText) v.findViewById(R.id.work_exp_time))
						.getText().toString().trim();
				if (place.length() != 0) {
					workInfo.setWorkname(place);
				}
				if (post.length() != 0) {
					workInfo.setPost(post);
				}
				try {
					// Date text becomes epoch seconds; empty or unparseable text leaves worktime
					// at 0, which onComfirmWorkExp reads as no date.
					workInfo.setWorktime(new SimpleDateFormat("yyyy年MM月dd日").parse(time).getTime()/1000);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// A row with every field blank is still added.
				workExps.add(workInfo.build());
				System.out.println(workExps);
			}
		}
	}
	
	//添加证书照片	
	public void addCertificate(View v){	
		
		if(!v.getTag().toString().equals("")&&v.getTag().toString()!=null){
			// The tag is kept before the camera opens, because the result arrives later in
			// onActivityResult with no view attached.
			tag=Integer.parseInt(v.getTag().toString());
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				String outPutFilePath = Environment
						.getExternalStorageDirectory() + "/chaoban";

				File dir = new File(outPutFilePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				pic = "sfz" + System.currentTimeMillis() + ".png";
				photo = new File(dir, pic);
				Toast.makeText(getApplicationContext(), "请横拍证书", Toast.LENGTH_LONG).show();
				Uri uri = Uri.fromFile(photo);
				// With EXTRA_OUTPUT the camera writes the full image into photo rather than
				// returning it in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
				
			} else {
				Toast.makeText(getApplicationContext(), "没有SD卡",
						Toast.LENGTH_LONG).show();
			}
			
		}
	
	}
	//添加多张证书
	public void addCerts(View v){
		View view = View.inflate(this, R.layout.layout_certificate, null);
		// The row, its delete button and its first image all carry cert and the second image
		// cert+1; the first appended row gets 3 and 4 and leaves cert at 5.
		view.setTag(cert);
		view.findViewById(R.id.iv_cert_del).setTag(cert);//删除按钮索引
		ImageView img1 = (ImageView) view.findViewById(R.id.iv_certificate_one);
		img1.setTag(cert);
		mCerts.add(img1);
		ImageView img2 = (ImageView) view
				.findViewById(R.id.iv_certificate_two);
		img2.setTag(cert + 1);
		mCerts.add(img2);
		mCertLY.addView(view);
		mMapCerts.put(cert, img1);
		mMapCerts.put(cert + 1, img2);
		cert += 2;
	}
	
	//删除证书
	public void deleteCert(View v){
		int stag = Integer.parseInt(v.getTag().toString());
		System.out.println("tag----:" + stag);
		// Rows are hidden rather than removed, so the child indices of the other rows stay the
		// same: the row with tags stag and stag+1 is child stag/2.
		if (mCertLY.getChildAt(stag / 2) != null) {
			mCertLY.getChildAt(stag / 2).setVisibility(View.GONE);
		}
		// Both URLs of the row are dropped so onComfirmWorkExp no longer sends them.
		urls.remove(stag);
		urls.remove(stag+1);
	}
	
 	//获取证书图片并上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				FileInputStream in = new FileInputStream(photo);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decoded at a reduced size to keep memory low; this same small bitmap is the one
				// uploaded.
				opt.inSampleSize = 10;
				bitmap = BitmapFactory.decodeStream(in, null, opt);
				
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				// The photo is shown even without a network; only the upload needs one.
				mMapCerts.get(tag).setBackgroundColor(
						Color.parseColor("#00000000"));
				mMapCerts.get(tag).setImageBitmap(bitmap);
				if (info != null && info.isAvailable()) {
					// 上传到七牛服务器
					UploadManager uploadManager = new UploadManager();
					// A null key lets the server pick the name; the URL built from the returned
					// key is kept under the tag of the image when complete() runs.
					final int certTag = tag;
					uploadManager.put(StreamUtil.Bitmap2Bytes(bitmap), null,
							TOKEN, new UpCompletionHandler() {

								@Override
								public void complete(String key,
										ResponseInfo responseInfo, JSONObject response) {
									try {
										String url = Constants.UPLOAD_URL
												+ response.get("key");
										urls.put(certTag, url);
										Toast.makeText(RegisterStep3Activity.this, "证书上传成功",
												Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);

				} else {
					Toast.makeText(this, "无互联网连接,上传失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}
	
	public void onComfirmWorkExp(View v){
		
		// Called first so workExps matches the rows as they are now.
		getWorkInfo();
		workAge = (Spinner) findViewById(R.id.work_age);
		Op.cs_workexp.Builder op = Op.cs_workexp.newBuilder();
		String uid = BaseApplication.UID;
		op.setUid(uid);
		//是否被拒绝后重新提交
		if (isRejected) {
			op.setIsreject(1);
		} else {
			op.setIsreject(0);
		}
		System.out.println(workExps.size());
		
		// 判断：是否所有栏都没有填写
		String agestr = workAge.getSelectedItem().toString().trim();
		boolean isNoWorkExp = false;
		// Counted as empty only when the spinner still shows "工龄", no certificate has uploaded,
		// and no row is shown or the first shown row has no date, place or post.
		if("工龄".equals(agestr) && urls.size()==0 && (workExps.isEmpty() || workExps.get(0).getWorktime()==0
				&& TextUtils.isEmpty(workExps.get(0).getWorkname()) && TextUtils.isEmpty(workExps.get(0).getPost()))){
			isNoWorkExp = true;
		}
		if(isNoWorkExp){
			Intent intent= new Intent(this,RegisterStep4Activity.class);
			startActivity(intent);
			finish();
			
		}else {
			String str = workAge.getSelectedItem().toString();
			int age = 0;
			try {
				// Takes the text before the last 年, so "3年" gives 3; an entry without 年, such as
				// "工龄", makes substring throw and age stays 0.
				age = Integer.parseInt(str.substring(0, str.lastIndexOf("年")));
			} catch (Exception e) {
				
			}
			
			
			for (int i = 0; i < workExps.size(); i++) {
				op.addWklist(i, workExps.get(i));
			}
			
			// urls is a TreeMap, so URLs are sent in tag order, which is the on-screen order of
			// the images.
			for (String url : urls.values()) {
				op.addCalist(url);
			}
			
			op.setWorkage(age);
			byte[] result = op.build().toByteArray();
			System.out.println(op);
			// The request is the built message bytes joined with request code 30131 by
			// ProtoBufUtil.byteMerger.
			HttpUtil.request(ContantsUtil.REG, "post",
					ProtoBufUtil.byteMerger(30131, result),
							new HttpUtil.CallBack() {
						
						@Override
						public void err(ProBuf proBuf) {
							
						}
						
						@Override
						public void callback(ProBuf proBuf) {
							if(proBuf.getObj() instanceof Op.sc_code){
								Op.sc_code op = (Op.sc_code)proBuf.getObj();
								// Return code 1 is success: a rejected registrant goes to
								// ExamineActivity, anyone else to step 4, and the screen finishes
								// either way.
								if(op.getReturncode().getReturncode() == 1){
									int code=op.getReturncode().getReturncode();
									Hint.hint(code, getApplicationContext());
									if(isRejected){//如果是被拒绝的话，转向详情界面
										Intent intent = new Intent(getApplicationContext(),
												ExamineActivity.class);
										startActivity(intent);
										
									} else {
										//没有被拒绝
										Intent intent = new Intent(RegisterStep3Activity.this,
												RegisterStep4Activity.class);
										startActivity(intent);
										
									} finish();
								}
								else{
									// Any other code only shows it in a toast and keeps the screen
									// open for another try.
									Toast.makeText(RegisterStep3Activity.this, "上传工作经验出错:"+op.getReturncode().getReturncode()+",请重试", Toast.LENGTH_SHORT).show();;
								}
								
							}
						}
					});
		}
		
		
	}
	
	//返回上一页按钮
	@Override
	public void back(View v) {
		// Opens step 2 again and finishes this screen.
		Intent intent = new Intent(this, RegisterStep2Activity.class);
		startActivity(intent);
		finish();
	}

	
	private void setIndicator(View view) {
		List<ImageView> imgs = new ArrayList<ImageView>();
		ImageView step1Iv = (ImageView) view.findViewById(R.id.iv_step1);
		ImageView step2Iv = (ImageView) view.findViewById(R.id.iv_step2);
		ImageView step3Iv = (ImageView) view.findViewById(R.id.iv_step3);
		ImageView step4Iv = (ImageView) view.findViewById(R.id.iv_step4);
		imgs.add(step1Iv);
		imgs.add(step2Iv);
		imgs.add(step3Iv);
		imgs.add(step4Iv);

		List<TextView> tvs = new ArrayList<TextView>();
		TextView step1Tv = (TextView) view.findViewById(R.id.tv_step1);
		TextView step2Tv = (TextView) view.findViewById(R.id.tv_step2);
		TextView step3Tv = (TextView) view.findViewById(R.id.tv_step3);
		TextView step4Tv = (TextView) view.findViewById(R.id.tv_step4);
		tvs.add(step1Tv);
		tvs.add(step2Tv);
		tvs.add(step3Tv);
		tvs.add(step4Tv);

		Drawable complete = getResources().getDrawable(
				R.drawable.icon_complete);
		// Steps 1 and 2 get the complete icon and step 4's icon is disabled; step 3 keeps its
		// layout look.
		for (int i = 0; i < 4; i++) {
			if (i < 2) {
				imgs.get(i).setBackground(complete);
				tvs.get(i).setEnabled(true);
			} else if(i > 2) {
				imgs.get(i).setEnabled(false);
				tvs.get(i).setEnabled(true);
			}
		}
		if(null != BaseApplication.servantInfo ){
			int state = BaseApplication.servantInfo.getSrinfo().getState();
			// A server state of 0 or 1 disables that step's icon over the marking above.
			if(state < 2)
				imgs.get(state).setEnabled(false);
		}

	}
		
}

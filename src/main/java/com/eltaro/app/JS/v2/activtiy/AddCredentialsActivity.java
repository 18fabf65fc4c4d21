/*
 * Builds the user's list of certificate photos. The grid shows the stored certificate URLs first,
 * and a trailing cell opens the camera. Each new photo is decoded small, shown at once and
 * uploaded with the Qiniu UploadManager, and the returned key is added to urls. The save tip sends
 * urls together with the stored user and experiences through ServentInfo.save. certis feeds the
 * grid while urls holds only finished uploads, so a photo that is still uploading appears in the
 * grid but is not saved. Leaving this screen always reopens MyInfoActivity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.CertificateAdapter;
import com.eltaro.app.JS.v2.bean.Certi;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.ServentInfo;
import com.eltaro.app.JS.v2.util.StreamUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑证书：拍照后上传到七牛，保存时经 ServentInfo.save (3709) 提交
 */
public class AddCredentialsActivity extends BaseActivity {
	/** 显示的证书 */
	private List<Certi> certis = new ArrayList<Certi>();
	/** 已上传的证书地址 */
	private List<String> urls;
	/**
	 * Built over certis and urls, and every change to either list is followed by
	 * notifyDataSetChanged.
	 */
	private CertificateAdapter adapter;
	/**
	 * Target file of the pending camera capture. takePhoto sets it and onActivityResult reads it,
	 * so only the latest capture is decoded.
	 */
	private File photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credentials);
		setTitleName("我的证书");
		// Starts from the certificate URLs stored locally. Each one becomes a Certi whose img
		// holds the URL string, while new photos hold a Bitmap in the same field.
		urls = new UserDao(this).findCart();
		for (String url : urls) {
			Certi certi = new Certi();
			certi.img = url;
			certi.upload = true;
			certis.add(certi);
		}
		adapter = new CertificateAdapter(certis, urls, this);
		GridView gridView = (GridView) findViewById(R.id.gv_credentials);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the certificates is the "+" cell.
				if (position == certis.size()) {
					takePhoto();
				}
			}
		});
		setRightTips("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDao dao = new UserDao(AddCredentialsActivity.this);
				// Sends the current urls, so only finished uploads are saved; photos still
				// uploading, or whose upload returned no key, are left out.
				new ServentInfo().save(AddCredentialsActivity.this, dao.findUser(), urls, dao.findEx());
			}
		});
	}

	// 拍摄证书照片
	private void takePhoto() {
		// The capture is written to external storage, so without a mounted card no photo is taken
		// and only a toast appears.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/chaoban");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The millisecond timestamp gives each capture its own file name, so earlier photos in
			// the folder are not overwritten.
			photo = new File(dir, "sfz" + System.currentTimeMillis() + ".png");
			Toast.makeText(getApplicationContext(), "请横拍证书", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to photo, so onActivityResult
			// reads that file instead of the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// Request code 1 is matched again in onActivityResult.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	// 获取证书图片并上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures and any other request code are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Without a connection the photo is neither shown nor uploaded, although its file
			// stays on the card.
			if (NetworkUtil.checkNetWork(this) == 0) {
				Toast.makeText(this, "无互联网连接,上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inSampleSize 10 decodes a much smaller bitmap than the photo on the card, and
				// this reduced bitmap is both shown and uploaded.
				opt.inSampleSize = 10;
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(photo), null, opt);
				final Certi certi = new Certi();
				certi.img = bitmap;
				certi.upload = false;
				// Added with upload false so it appears before the upload finishes.
				certis.add(certi);
				adapter.notifyDataSetChanged();
				// 上传到七牛服务器
				new UploadManager().put(StreamUtil.Bitmap2Bytes(bitmap), null, Constants.TOKEN,
						new UpCompletionHandler() {

							// Runs when Qiniu reports back. The saved address is UPLOAD_URL
							// followed by the key from the response, and this certi is marked as
							// uploaded.
							@Override
							public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
								try {
									urls.add(Constants.UPLOAD_URL + response.get("key"));
									certi.upload = true;
									Toast.makeText(AddCredentialsActivity.this, "证书上传成功",
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
							}
						}, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The profile screen was closed when this one opened, so going back reopens it.
	 */
	@Override
	public void back(View v) {
		Intent intent = new Intent(this, MyInfoActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title back button, so it also reopens
		// MyInfoActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

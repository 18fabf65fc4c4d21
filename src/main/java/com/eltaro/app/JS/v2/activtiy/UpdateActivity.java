/*
 * Update-check screen whose five buttons share one click handler. Only btn_my does network work:
 * isUpdated posts a cs_getversion request with the GETVERSION prefix. On an sc_appversion reply it
 * passes the url and version, with the name demoapp, to UpdateManager. The other buttons clear the
 * log text, and three of them show an indeterminate progress dialog, which onDestroy dismisses.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UpdateManager;

import java.util.HashMap;

import msg.protobuf.data.Op;

/**
 * App检测更新
 * 
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog dialog;
    private TextView txt_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_update_baidu);
	findViewById(R.id.btn_ui).setOnClickListener(this);
	findViewById(R.id.btn_silence).setOnClickListener(this);
	findViewById(R.id.btn_as).setOnClickListener(this);
	findViewById(R.id.btn_noui).setOnClickListener(this);
	findViewById(R.id.btn_my).setOnClickListener(this);
	txt_log = (TextView) findViewById(R.id.txt_log);
	dialog = new ProgressDialog(this);
	dialog.setIndeterminate(true);
    }

    public void isUpdated(final Context context) {
	// The map is filled only inside the callback, after the reply arrives, and UpdateManager is
	// built from it there.
	final HashMap<String, String> map = new HashMap<String, String>();
	Op.cs_getversion.Builder op = Op.cs_getversion.newBuilder();
	op.setApptype(9101);
	byte[] resualt = (op.build().toByteArray());
	HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETVERSION, resualt), new HttpUtil.CallBack() {

	    @Override
	    public void err(ProBuf proBuf) {
		// Errors are only printed to standard output, and the user sees nothing.
		System.out.println("出现异常");
	    }

	    @Override
	    public void callback(ProBuf proBuf) {
		if (proBuf.getObj() instanceof Op.sc_appversion) {
		    Op.sc_appversion op = (Op.sc_appversion) proBuf.getObj();
		    String url = op.getUrl();
		    map.put("url", url);
		    map.put("name", "demoapp");
		    String version = op.getVersion();
		    map.put("version", version);
		    UpdateManager updateManager = new UpdateManager(context, map);
		    // A true result from checkUpdate is treated as already up to date and shows a toast;
		    // on false no message is shown here.
		    boolean checkUpdate = updateManager.checkUpdate();
		    if (checkUpdate) {
			Toast.makeText(getApplicationContext(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
		    }
		} else {
		    // The unexpected response class name is shown to the user.
		    Toast.makeText(getBaseContext(), "更新出错：" + proBuf.getObj().getClass().getName(), Toast.LENGTH_SHORT).show();
		}
	    }
	});

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_my:
	    isUpdated(this);

	    break;
	case R.id.btn_ui:
	    txt_log.setText("");
	    dialog.show();

	    break;
	case R.id.btn_silence:
	    txt_log.setText("");

	    break;
	case R.id.btn_as:
	    txt_log.setText("");
	    dialog.show();
	    break;
	case R.id.btn_noui:
	    txt_log.setText("");
	    dialog.show();

	    break;
	default:
	    break;
	}
    }

    @Override
    protected void onDestroy() {
	// The dialog is dismissed before super.onDestroy, so a dialog still showing is not left
	// attached to the closing window.
	dialog.dismiss();
	super.onDestroy();
    }

}

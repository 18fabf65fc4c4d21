/*
 * Compares the server's version number in the map with the installed versionCode. If the server's
 * is newer, it asks the user, downloads the APK on a new thread to app-specific external storage
 * and opens the system installer. The Context must be able to show dialogs, since checkUpdate may
 * open one, and the map must hold both keys before checkUpdate is called.
 */
package com.eltaro.app.JS.v2.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新
 * map holds "version" (the newest versionCode, as text) and "url" (where its APK is).
 */
public class UpdateManager {

    private Context mContext;
    private HashMap<String, String> mHashMap;

    public UpdateManager(Context context, HashMap<String, String> map) {
        this.mContext = context;
        this.mHashMap = map;
    }

    /**
     * 检测更新: 有新版本时弹出更新提示并返回 false, 已是最新版本时返回 true
     */
    public boolean checkUpdate() {
        // trim lets " 12 " parse as 12, while text that is not a number throws
        // NumberFormatException out of checkUpdate.
        int serviceCode = Integer.parseInt(mHashMap.get("version").trim());
        // A server number equal to or below the installed one means up to date. For example,
        // server 12 against installed 11 shows the dialog.
        if (serviceCode > getVersionCode()) {
            showNoticeDialog();
            return false;
        }
        return true;
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0, so any positive server version then offers an update.
            return 0;
        }
    }

    private void showNoticeDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("检测到新版本, 立即更新吗?")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The prompt closes first, and then the download starts with its own
                        // progress dialog.
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 下载 APK (后台线程), 完成后交给系统安装
     */
    private void downloadApk() {
        final ProgressDialog progress = ProgressDialog.show(mContext, null, "正在下载新版本...");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This app-specific external directory needs no storage permission, and every run
                // overwrites the same update.apk.
                final File apk = new File(mContext.getExternalFilesDir(null), "update.apk");
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buff = new byte[4096];
                    int n;
                    while ((n = in.read(buff)) != -1) {
                        out.write(buff, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Set only after the whole body has been written and both streams closed, so a
                    // partial download is never installed.
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean done = ok;
                // Back on the main thread, because the progress dialog and the Toast must be
                // touched from it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (done) {
                            installApk(apk);
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed when mContext is not an Activity, since starting an activity from another kind of
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

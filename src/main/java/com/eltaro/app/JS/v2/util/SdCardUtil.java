/*
 * Builds external-storage paths from the storage root when the class loads, and reports whether
 * storage is mounted. initFileDir must run before catch_path is used, because it creates the photo
 * and project folders and fills in catch_path, which starts empty.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdCardUtil {

    /**
     * SD卡的路径
     */
    public static String Sd = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * 应用缓存目录路径
     */
    public static String catch_path = "";

    /**
     * 项目文件夹路径
     */
    public static String PROJECT_FILE_PATH = Sd + "/footbath/";

    /**
     * 拍照--》默认的路径
     */
    public static final String DEFAULT_PHOTO_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()+ "/dian/img/";

    /**
     * 相册（DCIM）目录路径
     */
    public static String DCIM = Sd + "/DCIM/";

    /**
     * Camera output file in the project folder, written as a file URI string; getTempCamera
     * instead gives a plain path with a fresh name on each call.
     */
    public static String TEMP = "file:///" + PROJECT_FILE_PATH
            + "camera.jpg";

    /**
     * 判断Sd卡是否就绪
     */
    public static int checkSdState() {
        // Returns 0 when storage is mounted for reading and writing and 1 otherwise; getSDPath
        // relies on that 0.
        int state = 1;
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            state = 0;
        } else {
            state = 1;
        }
        return state;
    }

    public static void initFileDir(Context context) {
        // 创建所需目录
        File file = new File(DEFAULT_PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(PROJECT_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String packname = context.getPackageName();
        catch_path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/"+packname+"/cache/";//缓存文件
    }

    public static void deleteFile() {
    }

    public static String getTempCamera() {
        return PROJECT_FILE_PATH + System.currentTimeMillis() + ".jpg";
    }
    /**
     * Gives the empty string when storage is not mounted.
     */
    public static String getSDPath(){
        int sdState = checkSdState();
        return sdState== 0?Sd:"";
    }

    /**
     * pic is appended as given to the project folder path, which already ends in a slash.
     */
    public static String getPhotoUrl(String pic) {
      return PROJECT_FILE_PATH + pic;
    }
}

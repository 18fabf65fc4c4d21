/*
 * Static helpers that convert between date strings, epoch seconds and calendar values, measure the
 * distance between two coordinates, convert between dp and px, map order state codes to membership
 * and colours, save a bitmap as a PNG, geocode an address into BaseApplication's stored location,
 * and play a sound resource at most once per five seconds. The only shared state is ctrlVoice,
 * which voicePlay reads and writes. getTimeStamp, getTime, getDateString, getTimestampByDate and
 * getTodayTimeStamp work in seconds, while getDateToString and getDateToStr take milliseconds.
 */
package com.eltaro.app.JS.v2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;

import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltaro.app.JS.v2.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JsV2Hepler {
    
    /**
     * Milliseconds at which voicePlay last started a sound, 0 before the first play.
     */
    public static long ctrlVoice;//控制播放间隔（5秒）

    /**
     * Days in a month of the current year, where month is a 0-based Calendar index, so 1 gives 28
     * or 29 depending on the year.
     */
    public static int getDayOfMonth(int month){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // From the 1st, so that a 31st does not roll a shorter month into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        return  cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * Parses "yyyy-MM-dd" as midnight in the default time zone and returns epoch seconds; input
     * that fails to parse is logged and gives 0.
     */
    public static long getTimeStamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Date d;
        long time = 0;
        try {
            d = format.parse(date);
            time = d.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * Same as getTimeStamp but for dotted "yyyy.MM.dd" strings, the form ServentInfo.save passes
     * for work dates.
     */
    public static long getTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault());
        Date d;
        long time = 0;
        try {
            d = format.parse(date);
            time = d.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
    
    /**
     * Takes epoch seconds, hence the multiplication by 1000, and appends the short weekday name in
     * the default locale.
     */
    public static String getDateString(long time){
    	SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd EE" ,Locale.getDefault());
        return dateFormat.format(new Date(time*1000));
    }
    
    /**
     * For day 0 returns today as "yyyy-MM-dd". Otherwise it builds that day of the current month
     * and year, zero-padding single digits so 5 becomes "05", then parses and reformats the
     * string. Under the default lenient parsing, a day past the month's end rolls into the next
     * month, and a failed parse leaves the empty string.
     */
    public static String getDate(int day) {
        Date d = null;
        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String time = "";
        if (day == 0) {
            d = new Date();
            time = df2.format(d);
        } else {
            String year = new SimpleDateFormat( "yyyy",Locale.getDefault()).format(new Date());
            String month = new SimpleDateFormat( "MM",Locale.getDefault()).format(new Date());
            String days = "";
            if (day < 10) {
                days = "0" + day;
            } else {
                days = "" + day;
            }
            try {
                d = df2.parse(year + "-" + month + "-" + days);
                time = df2.format(d);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Takes milliseconds, unlike getDateString, and prints the date only.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd",Locale.getDefault());
        return sf.format(d);
    }
    /**
     * Millisecond counterpart to getTime's dotted format.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateToStr(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat( "yyyy.MM.dd",Locale.getDefault());
        return sf.format(d);
    }

    /**
     * Epoch seconds of local midnight on the given day of the current month, built as in getDate;
     * for myday 0, or a failed parse, it returns the current instant instead of midnight.
     */
    public static long getTimestampByDate(int myday) {
        Date d = new Date();
        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        if (myday != 0) {
            String year = new SimpleDateFormat( "yyyy",Locale.getDefault()).format(new Date());
            String month = new SimpleDateFormat( "MM",Locale.getDefault()).format(new Date());
            String day = "";
            if (myday < 10) {
                day = "0" + myday;
            } else {
                day = "" + myday;
            }
            try {
                d = df2.parse(year + "-" + month + "-" + day);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return d.getTime() / 1000;
    }


    /**
     * Writes the bitmap as a PNG, for which the quality of 100 has no effect, into a folder under
     * external storage that is created if absent, with a name made from a prefix and the current
     * milliseconds. The File is assigned before the stream opens, so it is returned even when
     * writing fails; it is null only when building the path fails.
     */
    public static File getCameraBitmapPath(Bitmap bm) {
        FileOutputStream fos = null;
        File file = null;
        try {
            String saveDir = Environment.getExternalStorageDirectory() + "/chaoban";
            File dir = new File(saveDir);
            if (!dir.exists())
                dir.mkdir(); // 创建文件夹

            long tt = System.currentTimeMillis();
            String fileName = "sfz" + tt + ".png";

            file = new File(saveDir, fileName);
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Today's local midnight in epoch seconds, found by zeroing the hour, minute, second and
     * millisecond of the current Calendar.
     */
    public static long getTodayTimeStamp() {
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.HOUR_OF_DAY, 0);
        cd.set(Calendar.SECOND, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.MILLISECOND, 0);
        return cd.getTimeInMillis() / 1000;
    }

    /**
     * param lon1 第一个位置的经度
     * param lat1 第一个位置的纬度
     * param lon2 第二个位置的经度
     * param lat2 第二个位置的纬度
     * return 地图上两点间的实际地理距离（米）
     */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula on a sphere of this radius in metres, where a and b are the latitude
        // and longitude differences in radians.
        double EARTH_RADIUS = 6378140.0;
        double lat_1 = (Math.PI * lat1) / 180;
        double lat_2 = (Math.PI * lat2) / 180;
        double a = lat_1 - lat_2;
        // lon1 - lon2的弧度值
        double b = (lon1 - lon2) * Math.PI / 180;
        double dst = 2 * EARTH_RADIUS * (Math.asin(Math.sqrt(Math.sin(a / 2) * Math.sin(a / 2) + Math.cos(lat_1) * Math.cos(lat_2) * Math.sin(b / 2) * Math.sin(b / 2))));
        // Rounds to two decimals by formatting and reparsing, half-even by DecimalFormat's
        // default, so 1234.5678 becomes 1234.57.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String distance = decimalFormat.format(dst);
        return Double.parseDouble(distance);
    }

    /**
     * 获取地址的经纬度
     * param address 地址
     */
    public static void reversecode(String address) {
        //获取地理编码检索实例
        GeoCoder mSearch = null;
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
        }
        //设置地理编码检索监听者
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Coordinates are stored in BaseApplication.lonlat whatever their value, but
                // updateLocation runs only when both are non-zero; any exception, such as one from
                // a result without a location, is swallowed.
                if (geoCodeResult != null) {
                    try {
                        double lati = geoCodeResult.getLocation().latitude;
                        double longi = geoCodeResult.getLocation().longitude;
                        BaseApplication.lonlat.Lati = lati;
                        BaseApplication.lonlat.Longi = longi;
                        System.out.println(geoCodeResult.getLocation().latitude);
                        System.out.println(geoCodeResult.getLocation().longitude);
                        if (lati != 0 && longi != 0)
                            BaseApplication.updateLocation(longi, lati, address);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                if (arg0 != null) {
                    String strInfo = arg0.getAddress();
                    System.out.println(strInfo);
                }
            }
        });
        //发起地理编码检索请求
        mSearch.geocode(new GeoCodeOption()
                .city(
                        "广州")
                .address(address));


    }

    /**
     * Px2Dp：根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int Px2Dp(Context context, float pxValue) {
        // Adds 0.5 before truncating, which rounds positive values to the nearest whole number:
        // 100 px at density 3.0 gives 33.83, so 33 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Dp2Px：根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int Dp2Px(Context context, float dpValue) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public static boolean ifEffectiveOrder(int state){
        boolean frag = false;
        for(int state1 : Constants.EFFECTIVE_ORDER_STATE){
            if(state1 == state){
                frag = true;
                break;
            }
        }
        return frag;
    }
    
    /**
     * States not listed keep the default blue, the same colour as 1, 6 and 18.
     */
    public static int stateColor(int state){
        int color = Color.parseColor("#12b6f5");
        switch (state){
            case 1:
            case 6:
            case 18:
                color = Color.parseColor("#12b6f5"); //蓝
                break;
            case 4:
            case 13:
            case 20:
            case 24:
                color = Color.parseColor("#90cd32"); //绿
                break;
            case 7:
            case 17:
            case 25:
            case 26:
                color = Color.parseColor("#ff2d55"); //红
                break;
            case 11:
                color = Color.parseColor("#eecc13"); //黄
                break;
            case 22:
                color = Color.parseColor("#9ca0a2"); //暗
        }
        return color;
    }

    /**
     * The player is created before the five-second check, and a started player releases itself on
     * completion. Because ctrlVoice is one static field, every caller shares the same window.
     */
    @SuppressWarnings("unused")
    public static void voicePlay(int id){
        MediaPlayer player = MediaPlayer.create(BaseApplication.BASE_CONTEXT, id);
        System.out.println ("播放语音");
        // Calls within 5000 ms of the last play return without playing, and release the player.
        if (ctrlVoice != 0 && System.currentTimeMillis()-ctrlVoice<5000) {
                player.release();
                return;
        }
        // The window counts from the start of a play, not from when the sound ends.
        ctrlVoice = System.currentTimeMillis();
        // 播放完释放播放器
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        if (!player.isPlaying()) {
            player.start();
        }  else {
            player.reset();
        }
    }
}

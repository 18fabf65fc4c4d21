/*
 * Lets the user pick a start and an end hour from two wheels listing 1 to 24, and returns them to
 * the calling activity. The wheels open on 8 and 22, matching the field defaults, and endSelect
 * writes the chosen hour into the fields. saveWorkTime requires start before end and a non-empty
 * UID, then addWorkTime sends START and END back with a result code that depends on the isDef
 * extra.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.view.WheelView;

import java.util.ArrayList;

/**
 * 添加工作时间
 * <p>
 * 1.选择开始时间和结束时间
 * 2.如果没有选择,则默认
 */
public class AddWorkTimeActivity extends BaseActivity {
    private WheelView mStartWheelView;
    private WheelView mEndWheelView;
    private ArrayList<String> times = new ArrayList<String>();
    /**
     * 当前开始时间
     */
    private int mCurrStartTime = 8;
    /**
     * Starts at 22, the value shown by mEndWheelView.setDefault(21).
     */
    private int mCurrEndTime = 22;
    /**
     * Read from the isDef intent extra; it picks result code 101 when true and 102 when false.
     */
    private boolean isAddDef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_time);
        setTitleName("添加时间");
        setRightTips("储存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWorkTime(v);
            }
        });
        isAddDef = getIntent().getBooleanExtra("isDef", false);
        // Index i holds the text of hour i + 1, so setDefault(7) shows 8 and setDefault(21) shows
        // 22.
        for (int i = 1; i < 25; i++) {
            times.add(i + "");
        }
        mStartWheelView = (WheelView) findViewById(R.id.wv_add_start_time);
        mStartWheelView.setData(times);
        mStartWheelView.setDefault(7);
        mStartWheelView.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                // Only endSelect updates the hour; if no wheel is moved, the defaults 8 and 22 are
                // returned.
                mCurrStartTime = Integer.parseInt(text);
            }
        });

        mEndWheelView = (WheelView) findViewById(R.id.wv_add_end_time);
        mEndWheelView.setData(times);
        mEndWheelView.setDefault(21);
        mEndWheelView.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                mCurrEndTime = Integer.parseInt(text);
            }
        });
    }

    /**
     * 保存当前选中的时间段
     */
    public void saveWorkTime(View v) {
        // An empty UID shows the same start-before-end toast, even when the hours are in order.
        if (mCurrStartTime >= mCurrEndTime || TextUtils.isEmpty(BaseApplication.UID)) {
            Toast.makeText(this, "起始时间必须小于结束时间", Toast.LENGTH_SHORT).show();
        } else {
            // Runs only when both hours are 0. Confirming finishes without calling setResult.
            if (mCurrStartTime == 0 && mCurrEndTime == 0) {
                new AlertDialog.Builder(this).setMessage("您没有设置时间是否使用默认的工作时间？").setPositiveButton("确定", new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消",null).create().show();
            } else {
                addWorkTime();
            }
        }
    }

    /**
     * 添加时间
     */
    private void addWorkTime() {
        Intent intent = new Intent();
        intent.putExtra("START", mCurrStartTime);
        intent.putExtra("END", mCurrEndTime);
        // For example, isDef true with start 8 and end 22 returns code 101 with START 8 and END
        // 22.
        setResult(isAddDef ? 101 : 102, intent);
        finish();
    }
}

/*
 * Shows the confirm layout full-screen without a title bar, and its back handler simply closes it.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eltaro.app.JS.v2.R;

public class ComfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asked for before any content view is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm);
    }

    @Override
    public void back(View v) {
        finish();
    }

}

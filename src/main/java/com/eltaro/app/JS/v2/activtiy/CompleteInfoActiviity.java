/*
 * Shows a full-screen prompt whose button sends the user to the first registration step.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eltaro.app.JS.v2.R;

public class CompleteInfoActiviity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
    }

    public void onCompleteInfo(View v){
        Intent intent = new Intent(this,RegisterStep1Activity.class);
        startActivity(intent);
        // Finishing means back from registration does not return to this prompt.
        finish();
    }

}

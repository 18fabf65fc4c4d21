/*
 * Package-level holder of order-row views; the adapters shown here each shadow it with their own
 * inner ViewHolder.
 */
package com.eltaro.app.JS.v2.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView addressTv;
    TextView userNameTv;
    TextView arrangeTimeTv;
    ImageView iconIv;
    Button robBtn;
    TextView distanceTv;
    TextView arrangeDateTv;
    View orderInfoView;
}

/*
 * Hosts two tabs for one order: order details and charge details, each shown by a fresh fragment.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.widget.Button;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.fragment.ChargeDetailFragment;
import com.eltaro.app.JS.v2.fragment.OrderDetailFragment;

public class DetailActivity extends BaseTitleActivity {

    Button state, detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // -1 when the intent carries no orderId; here the value is only printed.
        long oid = getIntent().getLongExtra("orderId", -1);
        System.out.println("ORDERID____" + oid);

        setTVisibility();

        // The titles are passed in the same order as their fragments: order details first, charge
        // details second.
        setInfo("订单详情", "收费明细", new OrderDetailFragment(), new ChargeDetailFragment());
    }

}

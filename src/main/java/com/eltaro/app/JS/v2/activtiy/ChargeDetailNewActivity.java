/*
 * Shows one order's details. onCreate reads the orderId extra (0 when absent) and requests that
 * order from the ORDER endpoint under GET_ORDER. When an sc_orderinfo arrives, it fills the header
 * texts and stores the order's service list. setData then binds that list to the ListView through
 * an inline adapter, one row per service with name, unit price, count and subtotal. Other
 * responses leave the layout defaults in place.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 工单详情
 *  
 */
public class ChargeDetailNewActivity extends BaseActivity {

    private ListView mListView;
    private Op.sc_orderinfo mOrderInfo;
    private TextView mOrderID, mTotalTime, mTotalPrice, mSerGet;
    private long oid;
    /**
     * The list starts empty so the adapter always has something to read, and it is replaced by the
     * response's list before setData binds it.
     */
    private List<Op.sc_srpb_info> srpbList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_detail_new);
        setTitleName("订单详情");
        mListView = (ListView)findViewById(R.id.lv_project);
        mOrderID = (TextView)findViewById(R.id.tv_oid);
        mTotalTime = (TextView)findViewById(R.id.total_time);
        mTotalPrice = (TextView)findViewById(R.id.total_price);
        mSerGet = (TextView)findViewById(R.id.server_get);

        oid = getIntent().getLongExtra("orderId", 0);
        Op.get_action.Builder op = Op.get_action.newBuilder();
        op.setId(oid);
        byte[] resualt = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf proBuf) {
                if(proBuf.getObj() instanceof Op.sc_orderinfo){
                    mOrderInfo = (Op.sc_orderinfo)proBuf.getObj();
                    Data.orders_info info =mOrderInfo.getOinfo();
                    mOrderID.setText(info.getId()+"");
                    // Minutes are duration minus shours, times 60; for example, duration 5 and
                    // shours 3 give "120分钟".
                    mTotalTime.setText((info.getDuration()-info.getShours())*60 +"分钟");
                    // Whole totals show without decimals, others with them: "￥199", "￥199.9".
                    mTotalPrice.setText("￥"+new DecimalFormat("0.##").format(info.getTotalprice()));
                    // The second amount is 80% of the total, printed as a raw float. For example,
                    // a total of 100 gives 80.0 and shows "￥80.0元". The rounding below turns
                    // 12.3456 into Math.round(12345.6)=12346, which gives 12.346.
                    float f = info.getTotalprice() * 0.8f;
                    // 保留三位小数
                    f = Math.round(f*1000)/1000f;
                    mSerGet.setText("￥"+f+"元");
                    srpbList = mOrderInfo.getSrPdList();
                    // setData runs only here, after srpbList is replaced, so the list stays empty
                    // until the response arrives.
                    setData();
                }
            }
            @Override
            public void err(ProBuf proBuf) {

            }
        });
    }

    private void setData(){
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(mCtx, R.layout.item_project_detail, null);
                Op.sc_srpb_info srpbInfo = srpbList.get(position);
                TextView proName = (TextView)view.findViewById(R.id.pro_name);
                // The marker （坐） is removed from the service name wherever it appears.
                String name = srpbInfo.getSrInfo().getName().replace("（坐）","");
                proName.setText(name);
                TextView base = (TextView)view.findViewById(R.id.pro_base);
                // Pricing unit 0 shows the price per pricingbase minutes, for example "￥30/60分钟".
                // Any other unit prints the raw float, so 30 appears as "￥30.0".
                if(srpbInfo.getSrInfo().getPricingunit() == 0){
                    base.setText("￥" + new DecimalFormat("0.##").format(srpbInfo.getSrInfo().getPrice()) + "/" +srpbInfo.getSrInfo().getPricingbase() +"分钟");
                }else{
                    base.setText("￥"+ srpbInfo.getSrInfo().getPrice());
                }
                TextView count = (TextView)view.findViewById(R.id.pro_count);
                count.setText(srpbInfo.getNum()+"");
                TextView cast = (TextView)view.findViewById(R.id.pro_cast);
                // The subtotal keeps its decimals, so a price of 30.5 × 3 shows "￥91.5".
                cast.setText("￥"+ new DecimalFormat("0.##").format(srpbInfo.getSrInfo().getPrice() * srpbInfo.getNum()));
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are just positions; getItem returns the protobuf entry at that position.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return srpbList.get(position);
            }

            @Override
            public int getCount() {
                return srpbList.size();
            }
        });
    }
}

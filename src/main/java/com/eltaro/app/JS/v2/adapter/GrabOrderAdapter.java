/*
 * Shows orders that can be grabbed and sends a grab request when a row's button is tapped. The
 * constructor copies into its own list only the entries whose order type is 0 and whose state
 * equals TORDERNEW. Later changes to the caller's list are therefore not seen. Each row shows the
 * order date with weekday, an hour range, the address and the user name, taken from the order and
 * user parts of the entry. The button posts a cs_order_op through HttpUtil and reports the outcome
 * with toasts.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class GrabOrderAdapter extends BaseAdapter {
    /**
     * The adapter's own filtered list starts empty, so a caller list with no matching entries
     * gives zero rows.
     */
    private List<Op.sc_order_user> data = new ArrayList<>();
    private Context mContext;

    public GrabOrderAdapter(List<Op.sc_order_user> data, Context context) {
        for (Op.sc_order_user info : data) {
            // Given entries with otype 0 and TORDERNEW, otype 1 and TORDERNEW, and otype 0 in
            // another state, only the first is kept.
            if (info.getOdif().getOtype() == 0 && info.getOdif().getState() == ContantsUtil.Order_state.TORDERNEW) {
                this.data.add(info);
            }
        }
        mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the typed protobuf entry, narrowing the Object return type of BaseAdapter.
     */
    @Override
    public Op.sc_order_user getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // orderInfo is final so the button's click listener can read it after getView returns.
        final Data.orders_info orderInfo = data.get(position).getOdif();
        Data.user_info userInfo = data.get(position).getUiif();
        //抢单

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_grab_order, null);
            holder.orderInfoView = convertView.findViewById(R.id.grab_order_info);
            holder.arrangeDateTv = (TextView) holder.orderInfoView.findViewById(R.id.tv_arrange_date_diy);
            holder.arrangeTimeTv = (TextView) holder.orderInfoView.findViewById(R.id.tv_arrange_time);
            holder.distanceTv = ((TextView) holder.orderInfoView.findViewById(R.id.tv_distance_diy));
            holder.iconIv = ((ImageView) holder.orderInfoView.findViewById(R.id.iv_user_icon_order_detail));
            holder.addressTv = ((TextView) holder.orderInfoView.findViewById(R.id.tv_address_detail));
            holder.userNameTv = ((TextView) holder.orderInfoView.findViewById(R.id.tv_username_diy));
            holder.robBtn = ((Button) convertView.findViewById(R.id.btn_grab_order));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // orderdate is seconds and is scaled to milliseconds. EE appends the abbreviated weekday
        // in the default locale.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd-EE").format(new Date(orderInfo.getOrderdate() * 1000L));
        holder.arrangeDateTv.setText(dateStr);

        // Each value gets ":00" appended, so shours 9 and duration 12 give "9:00-12:00".
        String time = "" + orderInfo.getShours() + ":" + "00" + "-" + orderInfo.getDuration() + ":" + "00";
        holder.arrangeTimeTv.setText(time);

        TextUtils.isEmpty(userInfo.getAvatar());
        holder.addressTv.setText(orderInfo.getAddress());
        holder.userNameTv.setText(userInfo.getUsername());

        //抢单，做提交
        holder.robBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request names the order by id and orderdate, the current user through
                // BaseApplication.UID, and the order's fid as fromuid.
                Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
                op.setId(orderInfo.getId());
                op.setOptype(3);
                op.setUid(BaseApplication.UID);
                op.setOrderdate(orderInfo.getOrderdate());
                op.setFromuid(orderInfo.getFid());
                byte[] resualt = op.build().toByteArray();
                // The body is ProtoBufUtil.byteMerger of ROBORDER and the serialized operation,
                // posted to ContantsUtil.SERVANT.
                HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.ROBORDER, resualt), new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                        // Any request error shows a fixed failure toast without reading proBuf.
                        Toast.makeText(mContext, "请求提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void callback(ProBuf proBuf) {
                        // Only an Op.sc_code reply is acted on, and any other reply object shows
                        // nothing. A returncode of 1 shows 请求正在提交. Any other value shows the
                        // failure text with the code appended, for example "请求提交失败 :0".
                        if (proBuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code op = (Op.sc_code) proBuf.getObj();
                            if (op.getReturncode().getReturncode() == 1) {
                                Toast.makeText(mContext, "请求正在提交", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "请求提交失败 :" + op.getReturncode().getReturncode(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });


        return convertView;
    }
}

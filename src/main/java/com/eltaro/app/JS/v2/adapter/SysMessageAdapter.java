/*
 * Builds list rows for order and system messages. Each ChatMessage in the given list becomes one
 * row showing its time and a Chinese-language text. The text is chosen by msgType and, when
 * msgType is 0, by orderType, and each case may set its own text colour. Rows are reused through a
 * ViewHolder kept in each view's tag, so inflation and view lookups happen only for new rows. The
 * list is kept as passed, not copied, so getCount and getView always read its current contents.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysMessageAdapter extends BaseAdapter{

    private List<ChatMessage> mSysMsgList = new ArrayList<ChatMessage>();
    private Context mContext;
    /**
     * Date-only pattern used only for the order time in code-5 messages; it formats with the
     * default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public SysMessageAdapter(List<ChatMessage> msgList, Context context){
        mSysMsgList = msgList;
        mContext = context;
    }
    @Override
    public int getCount() {
        return mSysMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSysMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so a given id refers to a different message once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ChatMessage item = mSysMsgList.get(position);
        // A null convertView means there is no recycled row; otherwise its tag already holds the
        // ViewHolder stored when that row was first inflated.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_order_message,null);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_item_order_message_date);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_msg_content);
            convertView.setTag(holder);
        }else holder = (ViewHolder) convertView.getTag();
        holder.timeTv.setText(item.time);
        // The raw orderType number is shown first, so it stays visible for codes without a case
        // below and for msgType values other than 0, 1 and 2.
        holder.contentTv.setText("" + item.orderType);
        // msgType 0 picks text by order state code, 1 shows a generic new-message notice for the
        // order, and 2 prefixes the message field with a system-message label.
        if (item.msgType == 0){
            // orderType values are the server's order state codes
            switch (item.orderType){
                case 2:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+"),您已经拒绝了");
                    holder.contentTv.setTextColor(Color.parseColor("#1C2E3D"));
                    break;

                case 3:
                    holder.contentTv.setText("抢单成功！订单编号:"+item.oid);
                    break;

                case 4:
                    holder.contentTv.setText("您的订单(订单号:"+ item.oid+")已完成服务，请给顾客评分。");
                    holder.contentTv.setTextColor(Color.parseColor("#4992D4"));
                    break;
                case 5:
                    // ordertime is in seconds; multiplying by the long literal 1000L keeps the
                    // product in long arithmetic, so 86400 becomes 86,400,000 ms, one day after
                    // the epoch, which is then formatted as yyyy-MM-dd.
                    holder.contentTv.setText("您"+sdf.format(new Date(item.ordertime * 1000L))+"有新的订单\n(订单号:"+item.oid+")，快去接单吧。");
                    holder.contentTv.setTextColor(Color.parseColor("#4992D4"));
                    break;
                case 6:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+")顾客已支付，该订单已生效");
                    holder.contentTv.setTextColor(Color.parseColor("#4992D4"));
                    break;
                case 7:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+")已被取消");
                    holder.contentTv.setTextColor(Color.parseColor("#1C2E3D"));
                    break;
                case 12:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+")已经拒绝，原因是需要加收车费");
                    holder.contentTv.setTextColor(Color.parseColor("#BEC0C2"));
                    break;
                case 15:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+")无效,原因:超过了服务时间");
                    holder.contentTv.setTextColor(Color.parseColor("#BEC0C2"));
                    break;
                case 16:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+"，由于您未能及时到达服务地点，客户取消了这次服务)");
                    holder.contentTv.setTextColor(Color.parseColor("#BEC0C2"));
                    break;
                case 18:
                    holder.contentTv.setText("您的订单(订单号:"+item.oid+")是加钟订单，接收吧");
                    holder.contentTv.setTextColor(Color.parseColor("#BEC0C2"));
                    break;
                default:
                    break;
            }
        }else if (item.msgType == 1){
            holder.contentTv.setText("您的订单(订单号:"+item.oid+")有最新的消息");
            holder.contentTv.setTextColor(Color.parseColor("#4992D4"));
        }else if (item.msgType == 2){
            holder.contentTv.setText("系统消息:"+item.message);
        }
        // This runs after every branch above, so a message with havaLooked 1 always ends in
        // #1C2E3D, whatever colour its type chose.
        if (item.havaLooked == 1){
            holder.contentTv.setTextColor(Color.parseColor("#1C2E3D"));
        }
        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById; inside this adapter it shadows
     * the package-level ViewHolder class.
     */
    class ViewHolder{
        TextView timeTv;
        TextView dateTv;
        TextView contentTv;
        long orderId;
    }

    public interface ClickLisenter{
        public void textClick(int position);
    }
}

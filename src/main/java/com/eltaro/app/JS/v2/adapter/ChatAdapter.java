/*
 * Shows chat messages in two row styles chosen by each message's isSelf value, which
 * getItemViewType returns directly. Type 1 rows inflate chatting_item_left with white text, and
 * other rows use chatting_item_right with black text. With getViewTypeCount at 2, the list hands
 * back only a recycled row of the same type. That keeps the layout chosen at inflation matched to
 * the message bound to it.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.ChatMessage;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private List<ChatMessage> mData;

    private Context mContext;

    public ChatAdapter(List<ChatMessage> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItemViewType, which index mData directly,
        // are not asked for any position.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage chatMessage = mData.get(position);
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            if (getItemViewType(position) == 1) {
                // Inflating against parent with attachToRoot false applies the parent's layout
                // params without attaching; the list adds the row itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_left, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_right, parent, false);
            }

            holderView.holderIconIv = (ImageView) convertView.findViewById(R.id.icon);
            holderView.holderMessageTv = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(holderView);


        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // 每次绑定都换上本行的消息, 复用的行不再弹出它原来那条
        holderView.holderIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, chatMessage.message, Toast.LENGTH_SHORT).show();
            }
        });
        holderView.holderMessageTv.setText(chatMessage.message);
        if(getItemViewType(position) == 1){
            holderView.holderMessageTv.setTextColor(0xFFFFFFFF);
        }else{
            holderView.holderMessageTv.setTextColor(0xFF000000);
        }


        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // isSelf is the view type, so it must be 0 or 1 to fit within getViewTypeCount. A value of
        // 1 selects the left layout.
        return mData.get(position).isSelf ;
    }

    private static class HolderView {
        ImageView holderIconIv;
        TextView holderMessageTv;
    }
}

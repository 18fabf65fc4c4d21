/*
 * Lists, page by page, the comments servants left about one customer, and shows an image when
 * there are none. The first page loads on create; the footer button asks for the next page using a
 * counter that only moves forward after a successful reply. Each reply is appended to the shared
 * list that the adapter reads.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Op;

public class CommentActivity extends BaseActivity {


    private ListView mListView;
    private Button moreBtn;
    private String customer_id;
    private CommentAdapter mAdapter;
    private List<Op.sc_commentinfo> mCmList = new ArrayList<>();
    /**
     * The next page to request; it starts at 1 and is raised by 1 after each sc_comments reply.
     */
    private int page = 1;
    private ImageView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setTitleName("其他技师对该顾客的评论");
        customer_id = getIntent().getStringExtra("customerId");
        mListView = (ListView) findViewById(R.id.comment_lv);
        // The footer is a single Button inflated from its own layout, so the cast assumes that
        // layout's root is a Button.
        moreBtn = (Button) View.inflate(mCtx, R.layout.view_foot_view_more, null);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page already advanced after the previous page was loaded
                getComments(customer_id);
            }
        });
        // Added before setAdapter, which older ListView versions require.
        mListView.addFooterView(moreBtn);
        mAdapter = new CommentAdapter(mCmList);
        mListView.setAdapter(mAdapter);
        nothing = (ImageView) findViewById(R.id.nothing);
        getComments(customer_id);
    }


    private void getComments(String fid) {
        // An empty or missing customer id sends no request, leaving the list empty and the image
        // hidden.
        if (!TextUtils.isEmpty(fid)) {
            Op.cs_getcomments.Builder op = Op.cs_getcomments.newBuilder();
            op.setUid(fid);
            // The page number goes out as a decimal string, for example page 2 becomes "2".
            op.setIsservant(1);
            op.setPage(page + "");
            final byte[] result = op.build().toByteArray();

            HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETCOMMENT, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf proBuf) {
                    if (proBuf.getObj() instanceof Op.sc_comments) {
                        final Op.sc_comments op = (Op.sc_comments) proBuf.getObj();
                        mCmList.addAll(op.getCmlistsList());
                        mAdapter.notifyDataSetChanged();
                        // Only an empty total list hides the footer. When a later page comes back
                        // empty, the earlier rows stay, and the footer stays clickable with
                        // changed text.
                        if (mCmList.size() == 0){
                            nothing.setVisibility(View.VISIBLE);
                            mListView.removeFooterView(moreBtn);
                        }else {
                            nothing.setVisibility(View.GONE);
                        }
                        if (op.getCmlistsList().size() == 0){
                            moreBtn.setText("没更多评论了");
                        }
                        // Advances even when the page was empty, so each further click asks for a
                        // later page.
                        page++;
                    }
                }

                @Override
                public void err(ProBuf proBuf) {

                }
            });


        }

    }

    private class CommentAdapter extends BaseAdapter{

        private List<Op.sc_commentinfo> list;

        private CommentAdapter(List<Op.sc_commentinfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Op.sc_commentinfo cm = list.get(position);
            HolderView holder;
            if (convertView == null){
                holder = new HolderView();
                convertView = View.inflate(mCtx, R.layout.item_comment_v2, null);
                holder.icon_iv = (ImageView) convertView.findViewById(R.id.user_icon_for_comment);
                holder.date_tv = (TextView) convertView.findViewById(R.id.comment_date_tv);
                holder.content_tv = (TextView) convertView.findViewById(R.id.comment_content_tv);

                convertView.setTag(holder);
            }else {
                holder = (HolderView) convertView.getTag();
            }

            try {
                Picasso.with(mCtx).load(cm.getSvinfo().getAvatar()).error(R.drawable.com_icon_heads).into(holder.icon_iv);
            }catch (Exception e){
                // Falls back to the default head image when Picasso throws here; load failures
                // reported later use the error drawable instead.
                holder.icon_iv.setBackground(getResources().getDrawable(R.drawable.com_icon_heads));
            }

            long commentTimeStamp = cm.getCmtsvinfo().getDetime();
            // detime is in seconds and Date needs milliseconds, so 1500000000 becomes
            // 1500000000000. The result is shown in the device's default time zone.
            holder.date_tv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(commentTimeStamp*1000)));
            holder.content_tv.setText(cm.getCmtsvinfo().getComment());
            return convertView;
        }

        class HolderView{
            ImageView icon_iv;
            TextView date_tv;
            TextView content_tv;

        }

    }
}

/*
 * Shows the products stored by ProductDao as a grid of icons and short names, with a placeholder
 * view when there are none. Tapping an item opens WebViewActivity with that product's description,
 * price and pricing unit. The grid adapter and the click listener read the same list loaded in
 * getData, so a grid position maps straight to a product.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Product;
import com.eltaro.app.JS.v2.dao.ProductDao;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目介绍
 */
public class ProjectIntroActivity extends BaseActivity {
    private GridView mGridView;
    /**
     * Replaced by the DAO result in getData; the empty list only exists before that runs.
     */
    private List<Product> proList = new ArrayList<>();//Gridview 的 数据
    private View nothing;//没有任何项目的提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_intro);
        setTitleName("我的项目");
        nothing = findViewById(R.id.nothing);
        mGridView = (GridView) findViewById(R.id.grid_view);
        //设置GridView 的监听器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parents, View view, int pos, long id) {
                //跳转到项目详情页面
                Intent intent = new Intent(ProjectIntroActivity.this, WebViewActivity.class);
                // pos indexes proList, the same list object handed to the adapter, so it points at
                // the tapped product.
                intent.putExtra("html",proList.get(pos).descTxt);
                intent.putExtra("price",proList.get(pos).price); // 项目价格
                intent.putExtra("IngUnit",proList.get(pos).baseUnit); // 显示 项目计价单位
                startActivity(intent);
            }
        });
        getData();
    }

    /**
     * 展示数据
     */
    private void getData() {
        // Runs once, from onCreate. The grid is not reloaded if the stored products change while
        // this screen is open.
        ProductDao proDao = new ProductDao(mCtx);
        proList = proDao.selectPro();
        //设置提示问题
        if (proList.size() == 0) {
            nothing.setVisibility(View.VISIBLE);
        } else {
            nothing.setVisibility(View.GONE);
        }

        mGridView.setAdapter(new GridViewAdapter(proList));

    }

    //定义baseadapter
    private class GridViewAdapter extends BaseAdapter {
        private List<Product> proList = new ArrayList<Product>();

        /**
         * Keeps the caller's list itself, so its entries are the activity's proList entries.
         */
        public GridViewAdapter(List<Product> list) {
            this.proList = list;
        }

        @Override
        public int getCount() {
            return proList.size();
        }

        @Override
        public Object getItem(int position) {
            return proList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //声明控件
            Product product = proList.get(position);
            ViewHolder holder;

            // Recycled rows carry their ViewHolder as the tag, so the view lookups run only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mCtx, R.layout.item_grid_view, null);
                //初始化各组件, 不能重复调用
                holder.proTextView = (TextView) convertView.findViewById(R.id.tv_item_content);
                holder.proImage = (ImageView) convertView.findViewById(R.id.img_pro);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If Picasso throws, the placeholder is set as the background instead. A load that
            // fails without throwing shows the error drawable.
            try {
                Picasso.with(mCtx).load(product.imgUrl).error(R.drawable.placeholder_icon).into(holder.proImage);
            } catch (Exception e) {
                e.printStackTrace();
                holder.proImage.setBackground(getResources().getDrawable(R.drawable.placeholder_icon));
            }

            // Cuts the name at its first bracket, half- or full-width: 'Massage(60 min)' becomes
            // 'Massage（60 min)' and then 'Massage'. A name that starts with a bracket becomes an
            // empty string. The shortened name is written back into the Product, so the list keeps
            // it.
            product.proName = product.proName.replace('(','（'); //把半角 ( 改为全角 （
            if(product.proName.contains("（")){//截取文本
                int Start = product.proName.indexOf('（');
                product.proName = product.proName.substring(0,Start); //截取 （ 括号前的文本
            }

            // Only the name is bound here; the click listener reads the other fields from proList.
            holder.proTextView.setText(product.proName); //赋值
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView proTextView; //项目名称
        public ImageView proImage;   //项目图标
    }


}

/*
 * Reads products from the local ProductDao and shows them in a grid, each with an image and a
 * shortened name, and shows the empty view when there are none. Tapping a cell opens
 * WebViewActivity with that product's description HTML, price and unit. getData replaces proList
 * before building the adapter, so the click handler indexes the same list the grid displays.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.WebViewActivity;
import com.eltaro.app.JS.v2.bean.Product;
import com.eltaro.app.JS.v2.dao.ProductDao;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ProjectIntroFragment
 * @Description: 项目介绍
 */
public class ProjectIntroFragment extends Fragment {

	private View mView;
	private GridView mGridView;
	private View nothing;
	private List<Product> proList = new ArrayList<Product>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_product_intro, null);
		nothing = mView.findViewById(R.id.nothing);
		mGridView = (GridView)mView.findViewById(R.id.grid_view);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos,long id) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// pos indexes proList, which getData made the adapter's list.
				intent.putExtra("html", proList.get(pos).descTxt);
				intent.putExtra("price", proList.get(pos).price);
				intent.putExtra("IngUnit", proList.get(pos).baseUnit);
				startActivity(intent);
			}
		});
		
		getData();
		
		return mView;
	}

	private void getData(){
		ProductDao proDao = new ProductDao(getActivity());
		// Replaces the empty initial list with the stored products; their count decides whether
		// the empty view shows.
		proList = proDao.selectPro();
		
		if(proList.size()==0){
			nothing.setVisibility(View.VISIBLE);
		}else{
			nothing.setVisibility(View.GONE);
		}
		mGridView.setAdapter(new GridViewAdapter(proList));
	}
	
	private class ViewHolder{
		public TextView proTextView;
		public ImageView proImage;
	}
	private class GridViewAdapter extends BaseAdapter {
		
		private List<Product> proList = new ArrayList<Product>();
		
		public GridViewAdapter(List<Product> list){
			// Keeps the caller's list itself, so the fragment and the adapter hold the same
			// Product objects.
			proList = list;
		}
		
		@Override
		public int getCount() {
			return proList.size();
		}

		@Override
		public Object getItem(int pos) {
			return proList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup par) {
			Product product = proList.get(pos);
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_grid_view, null);
				holder.proTextView = (TextView)convertView.findViewById(R.id.tv_item_content);
				holder.proImage = (ImageView)convertView.findViewById(R.id.img_pro);
				
				convertView.setTag(holder);
			} else {
				 holder = (ViewHolder) convertView.getTag();
			}
		try{
			// Picasso shows the placeholder when the load fails; if the call itself throws, the
			// placeholder is set as the background instead.
			Picasso.with(getActivity()).load(product.imgUrl).error(R.drawable.placeholder_icon).into(holder.proImage);
		}catch(Exception e){
			e.printStackTrace();
			holder.proImage.setBackground(getResources().getDrawable(R.drawable.placeholder_icon));
		}
		
		//截去项目名中（）及后面用以说明的内容
		product.proName=product.proName.replace('(', '（');
		if(product.proName.contains("（")){
			int indexOf=product.proName.indexOf('（');
			product.proName=product.proName.substring(0, indexOf);
		}

			holder.proTextView.setText(product.proName);
			return convertView;
		}
	}
}

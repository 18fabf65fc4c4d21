/*
 * Shows six full-size guide images that the user swipes through in a ViewPager, with an underlined
 * label from the layout. The ImageViews are built once in onCreate. The pager adapter then adds
 * and removes those same views by position, returning each view as its own page key.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.util.ArrayList;
import java.util.List;

public class IndexGuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mSkip;
    private List<ImageView> mImagList = new ArrayList<>();
    private int[] imgs = {R.drawable.pic_guide_home_1, R.drawable.pic_guide_home_2, R.drawable.pic_guide_home_3,
            R.drawable.pic_guide_home_4, R.drawable.pic_guide_home_5, R.drawable.pic_guide_home_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_guide);
        mViewPager = (ViewPager) findViewById(R.id.vp_index_guide);

        mSkip = (TextView) findViewById(R.id.tv_i_know);
        // Html.fromHtml turns the u tag into an underline span.
        mSkip.setText(Html.fromHtml("<u>我知道了</u>"));

        // The loop bound 6 must match imgs.length, which getCount reports.
        for (int i = 0; i < 6; i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(imgs[i]);
            mImagList.add(imageView);
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public int getCount() {
                return imgs.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself is returned as the page key; isViewFromObject matches it by
                // identity and destroyItem removes it by position.
                container.addView(mImagList.get(position));
                return mImagList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mImagList.get(position));
            }
        });

    }
}

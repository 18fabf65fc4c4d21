/*
 * Fills the week labels of four included rows in the month reward layout, numbering them 4 down to
 * 1 from the fourth-week row, and reports resume and pause to StatService.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;

/**
 * 月奖励
 *
 */
public class MonthRewordFragment extends Fragment
{
    private View mView;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = View.inflate (getActivity (), R.layout.fragment_month_work_reword, null);
        // All four rows share the id tv_week, so each label is looked up inside its own row's
        // container; a lookup from mView would return only the first match.
        View fourthWeekView = mView.findViewById (R.id.layout_fourth_week);
        ((TextView)fourthWeekView.findViewById (R.id.tv_week)).setText ("4");

        View thirstWeekView = mView.findViewById (R.id.layout_thirst_week);
        ((TextView)thirstWeekView.findViewById (R.id.tv_week)).setText ("3");

        View secondWeekView = mView.findViewById (R.id.layout_second_week);
        ((TextView)secondWeekView.findViewById (R.id.tv_week)).setText ("2");
        
        View firstWeekView = mView.findViewById (R.id.layout_first_week);
        ((TextView)firstWeekView.findViewById (R.id.tv_week)).setText ("1");
        
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume; the pause report below keeps the pair balanced.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}

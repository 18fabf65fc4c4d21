/*
 * Shows notifications on two tabs that share the frame_notify container, one for system and one
 * for activity notifications. onCreate places the activity fragment first. onSys and onAct move
 * the visible indicator bar and call switchFragment, which swaps the fragment in the frame and
 * records it in shownFragment.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.fragment.ActivityNotifyFragment;
import com.eltaro.app.JS.v2.fragment.SysNotifyFragment;

public class NotifyActivity extends BaseFragmentActivity {

    private View leftBar;
    private View rightBar;

    /**
     * Each fragment is created once per activity instance and reused every time the user switches
     * tabs.
     */
    private SysNotifyFragment snFragment = new SysNotifyFragment();
    private ActivityNotifyFragment anFragment = new ActivityNotifyFragment();
    /**
     * A committed FragmentTransaction cannot be reused, so every switch begins a new one and
     * stores it here.
     */
    private FragmentTransaction ft;
    private Fragment shownFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notify);
        setTitleName("通知");

        leftBar = findViewById(R.id.view_left_bar);
        rightBar = findViewById(R.id.view_right_bar);

        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_notify, anFragment);
        // shownFragment must always name the fragment in the frame, because switchFragment
        // removes it by that reference.
        shownFragment = anFragment;
        ft.commit();
    }

    public void onSys(View v) {
        leftBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.INVISIBLE);
        switchFragment(snFragment);
    }

    public void onAct(View v) {
        leftBar.setVisibility(View.INVISIBLE);
        rightBar.setVisibility(View.VISIBLE);
        switchFragment(anFragment);
    }

    private void switchFragment(Fragment frag) {
        // Choosing the tab that is already shown updates only the bars and starts no transaction.
        // For example, onAct while anFragment is in the frame.
        if (shownFragment != frag) {
            ft = getSupportFragmentManager().beginTransaction();
            // A target that is not attached is added into frame_notify, and an attached one is
            // only shown. In both cases the previous fragment is removed, not hidden.
            if (!frag.isAdded()) {
                ft.remove(shownFragment).add(R.id.frame_notify, frag);
            } else {
                ft.remove(shownFragment).show(frag);
            }

            shownFragment = frag;
            ft.commit();
        }
    }
}

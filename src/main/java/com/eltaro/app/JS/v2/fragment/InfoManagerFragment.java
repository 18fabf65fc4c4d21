/*
 * Switches between a chat-message page and a notification page inside one container, driven by
 * focus moving between two header tabs. Both pages are created with the view and swapped in by
 * replace transactions on the activity's fragment manager, with left_view or right_view shown as
 * the marker of the active tab. The chat page is shown first. The fragment also registers with its
 * own EventBus instance, and its handlers only read the event type.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.MsgEvent;

import de.greenrobot.event.EventBus;

/**
 * 信息管理
 *
 */
public class InfoManagerFragment extends Fragment implements View.OnFocusChangeListener
{
    private View                mView;
    private FragmentTransaction mTransaction;
    private ChatMessageFragment mChatMessageFragment;
    private NotifyInfoFragment  mNotifyInfoFragment;
    /**
     * Static, so each new view replaces the bus made by an earlier one; it is a separate instance,
     * not the library's default bus.
     */
    private static EventBus     mEventBus;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = View.inflate (getActivity (), R.layout.fragment_information_manager, null);
        // Fresh page instances on every view creation, so a rebuilt view starts both pages anew.
        mChatMessageFragment = new ChatMessageFragment ();
        mNotifyInfoFragment = new NotifyInfoFragment ();
        // Focus changes, not clicks, drive the switch, so the tab views must be able to take focus
        // for it to work.
        mView.findViewById (R.id.text_left).setOnFocusChangeListener (this);
        mView.findViewById (R.id.text_right).setOnFocusChangeListener (this);
        mEventBus = new EventBus();
        // Registration finds onEvent and onEventMainThread on this object by their names.
        mEventBus.register(this);
        onChatMessage ();
        return mView;
    }

    private void onChatMessage ()
    {
        mView.findViewById (R.id.left_view).setVisibility (View.VISIBLE);
        mView.findViewById (R.id.right_view).setVisibility (View.GONE);
        // Each switch opens a fresh transaction; mTransaction only holds the latest one.
        mTransaction = getActivity ().getSupportFragmentManager ().beginTransaction ();
        mTransaction.replace (R.id.content_info_manager_fragment, mChatMessageFragment);
        mTransaction.commit ();
    }

    private void onNotify ()
    {
        mView.findViewById (R.id.left_view).setVisibility (View.GONE);
        mView.findViewById (R.id.right_view).setVisibility (View.VISIBLE);
        mTransaction = getActivity ().getSupportFragmentManager ().beginTransaction ();
        mTransaction.replace (R.id.content_info_manager_fragment, mNotifyInfoFragment);
        mTransaction.commit ();
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        // Losing focus is ignored; only the tab that gains focus picks the page.
        if (hasFocus)
        {
            switch (v.getId ())
            {
                case R.id.text_left:
                    onChatMessage ();
                    break;
                case R.id.text_right:
                    onNotify ();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The two pages live in this view's container but in the activity's manager: when this
     * fragment is removed they go with it, or they would stay there without a container.
     */
    @Override
    public void onDestroyView ()
    {
        if (isRemoving ())
        {
            mTransaction = getActivity ().getSupportFragmentManager ().beginTransaction ();
            mTransaction.remove (mChatMessageFragment).remove (mNotifyInfoFragment);
            mTransaction.commit ();
        }
        super.onDestroyView ();
    }

    /**
     * Only reads the event's type; no change to the screen follows from it.
     */
    public void onEvent(MsgEvent event) {
        int type = event.type;
    }

    /**
     * Delivered on the main thread and forwarded to the same handler.
     */
    public void onEventMainThread(MsgEvent event){
        onEvent(event);
    }
}

/*
 * Shows the user's self-description and a grid of credential images, both read once from UserDao
 * when the view is created, plus two edit buttons that each open the matching editing screen and
 * finish the host activity.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.AddCredentialsActivity;
import com.eltaro.app.JS.v2.activtiy.SelfIntroActivity;
import com.eltaro.app.JS.v2.adapter.CertiAdapter;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;

import java.util.List;

/**
* 个人简历Fragment
*/
public class IndividualResumeFragment extends Fragment implements View.OnClickListener
{
    private View                  mView;
    private User                  user;
    private List<String>          images;
    private GridView              gridView;
    TextView                      self_tv;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        mView = inflater.inflate (R.layout.fragment_individual, container, false);
        init ();
        return mView;

    }

    public void init ()
    {
        // Moves focus to the focus view as the screen opens.
        View v = mView.findViewById (R.id.focus);
        v.setFocusable (true);
        v.setFocusableInTouchMode (true);
        v.requestFocus ();

        mView.findViewById (R.id.cf_edit).setOnClickListener (this);
        // Read once per view creation, so changes saved elsewhere appear only when the view is
        // built again.
        UserDao mDao = new UserDao (getActivity ());
        user = mDao.findUser ();
        images = mDao.findCart ();
        self_tv = (TextView)mView.findViewById (R.id.self_tv);
        // Any description containing the text null anywhere, not only one equal to it, gets the
        // placeholder instead.
        if (!user.selfdesc.contains ("null"))
        {
            self_tv.setText (user.selfdesc);
        }
        else
        {
            self_tv.setText ("您还没未设置");
        }
        gridView = (GridView)mView.findViewById (R.id.cf_gv);
        gridView.setAdapter (new CertiAdapter (images, getActivity ()));
        mView.findViewById (R.id.self_edit).setOnClickListener (this);

    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId ())
        {

            // Passes the current description so the editor starts from it, then finishes the host
            // activity so it is not left under the editor.
            case R.id.self_edit:
                Intent intent = new Intent (getActivity (), SelfIntroActivity.class);
                intent.putExtra ("selfdesc", user.selfdesc);
                startActivity (intent);
                getActivity ().finish ();
                break;
            // Same pattern without extras: open the credential editor and finish the host
            // activity.
            case R.id.cf_edit:
                Intent intent1 = new Intent (getActivity (), AddCredentialsActivity.class);

                startActivity (intent1);
                getActivity ().finish ();
                break;
            default:
                break;
        }
    }
}

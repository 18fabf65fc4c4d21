/*
 * Attaches TextWatchers that show or hide a hint view after each edit. Phone numbers are checked
 * with CheckUtil and passwords with a rule of 6 to 18 characters, and the text is trimmed first in
 * every case. Only afterTextChanged does any work; Watcher gives the other two callbacks empty
 * bodies.
 */
package com.eltaro.app.JS.v2.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Input hints for the phone and password fields, updated as the user types.
 */
public class PhoneWatcher {

    /**
     * Shows the error mark while the field holds text that is not a mobile number.
     */
    public static void textWatcher(EditText phone, final ImageView errorImg) {
        phone.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String tel = s.toString().trim();
                // An empty field hides the mark, so there is no warning before the user types. For
                // example, "1380013" shows the mark and "13800138000" hides it.
                errorImg.setVisibility(tel.length() > 0 && !CheckUtil.isMobileNO(tel) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the "6-18位字符" hint while the new password is empty or not 6 to 18 characters long.
     */
    public static void pwdWatcher(EditText pwd, final TextView hint) {
        pwd.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other two watchers, this one also shows the hint for an empty field,
                // because a length of 0 is below 6.
                hint.setVisibility(badLength(s) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the error mark while the old password holds text that is not 6 to 18 characters long.
     */
    public static void rawPwdWatcher(EditText oldPwd, final ImageView errorImg) {
        oldPwd.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                errorImg.setVisibility(s.toString().trim().length() > 0 && badLength(s) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Trims first, so "  abc12 " counts as 5 characters and is too short; lengths of exactly 6 and
     * 18 pass.
     */
    private static boolean badLength(Editable s) {
        int len = s.toString().trim().length();
        return len < 6 || len > 18;
    }

    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}

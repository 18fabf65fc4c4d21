/*
 * Shows a short-duration toast with the given text on the given context.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.widget.Toast;

public class UToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}

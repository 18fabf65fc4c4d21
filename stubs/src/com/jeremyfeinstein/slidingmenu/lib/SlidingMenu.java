// Stand-in for the SlidingMenu library: a frame holding the content and, behind it, the menu;
// showMenu/showContent/toggle switch which of the two is visible (no sliding, no gestures).
// The mode, touch mode and offset are only stored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View content;
    private View menu;
    private int mode;
    private int touchModeAbove;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Puts the content view in; the content is shown. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    /** Keeps the menu view; it stays hidden until showMenu. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
    }

    public void showMenu() {
        show(true);
    }

    public void showContent() {
        show(false);
    }

    public void toggle() {
        show(!isMenuShowing());
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    private void show(boolean showMenu) {
        if (menu != null) {
            menu.setVisibility(showMenu ? VISIBLE : GONE);
        }
        if (content != null) {
            // The content is hidden outright while the menu shows, whereas the library slides it
            // aside and leaves the behind offset of it in view.
            content.setVisibility(showMenu && menu != null ? GONE : VISIBLE);
        }
    }
}

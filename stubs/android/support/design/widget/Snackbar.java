package android.support.design.widget;

import android.widget.PopupWindow;

/**
 * Stand-in for the design library's Snackbar: a framework PopupWindow shows and dismisses it.
 */
public class Snackbar extends PopupWindow {

    public boolean isShown() {
        return isShowing();
    }
}

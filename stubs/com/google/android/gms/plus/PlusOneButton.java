// Stand-in for the Google +1 button (not served): an empty view that does nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The button has no service behind it, so the URL and request code are not used.
     */
    public void initialize(String url, int activityRequestCode) {
    }
}

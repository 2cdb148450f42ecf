package com.brivotra.mysdk.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.brivotra.mysdk.tracking.Logging;

public class WidgetUtils {

    private static final String TAG = WidgetUtils.class.getSimpleName();

    /**
     * pos counts adapter items without headers. ListView recycles rows, so only on-screen rows
     * have a child view. Returns null when pos is scrolled off.
     */
    public static View getViewAtPos(int pos, ListView listView) {
        // 1. Get the visible position for the first item in the list.
        int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

        // 2. Get the index of the item we want within the visible items on the list
        int indexInListView = pos-firstListItemPosition;

        View desiredView = null;

        // 3. If the desired position is on the screen, return that view
        if (indexInListView < 0 || indexInListView >= listView.getChildCount()) {
             Logging.writeErrorLog(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
        } else {
            desiredView = listView.getChildAt(indexInListView);
        }
        return desiredView;
    }

    /**
     * Returns null if the pager adapter has not created that page yet.
     */
    public static Fragment getFragmentForPosition(FragmentManager fragmentManager, ViewPager viewPager, int pos) {
        String fragmentName = makeFragmentName(viewPager.getId(), pos);
        return fragmentManager.findFragmentByTag(fragmentName);
    }

    /**
     * This must match the tag FragmentPagerAdapter gives its fragments, or the lookup finds
     * nothing.
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}

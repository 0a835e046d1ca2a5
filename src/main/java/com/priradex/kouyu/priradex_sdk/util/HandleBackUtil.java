/*
 * Hands a back press to fragments: the manager of an activity or fragment is searched from its
 * latest fragment down, and the first visible fragment implementing HandleBackInterface whose
 * onBackPressed returns true consumes it. Only that one level of fragments is searched.
 */
package com.priradex.kouyu.priradex_sdk.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priradex.kouyu.priradex_sdk.Interface.HandleBackInterface;

import java.util.List;

/**
 * 返回键分发：交给可见的、实现了HandleBackInterface的子Fragment处理。
 */
public class HandleBackUtil {

    /**
     * @return 有Fragment处理了返回键时为true
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * @return 有子Fragment处理了返回键时为true
     */
    public static boolean handleBackPress(Fragment fragment) {
        // A fragment with no host gives false here before its child manager is touched.
        if (!fragment.isAdded()) {
            return false;
        }
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * The most recently added fragment is asked first, and the first that returns true ends the
     * search.
     */
    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            // Null entries are skipped, and a hidden fragment, one without the interface or one
            // returning false lets the search go on to earlier fragments.
            if (child != null && child.isVisible() && child instanceof HandleBackInterface
                    && ((HandleBackInterface) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the XXPermissions runtime-permission helper (com.hjq.permissions, 9.x API), which no
// registry here serves. It checks each permission with Activity.checkSelfPermission, asks the
// system for the missing ones through a small invisible android.app.Fragment added to the activity
// (so the activity's own onRequestPermissionsResult is left alone), and reports the outcome to
// OnPermission. A permission missing from the manifest is a programming error and throws, as the
// library does.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class XXPermissions {

    /** Tag of the invisible request fragment in the activity's android.app.FragmentManager. */
    public static final String FRAGMENT_TAG = "com.hjq.permissions.RequestFragment";

    private static int sNextRequestCode = 1;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            mPermissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    public void request(OnPermission callback) {
        List<String> all = new ArrayList<>(new LinkedHashSet<>(mPermissions));
        if (all.isEmpty()) {
            throw new IllegalArgumentException("no permission to request");
        }
        checkDeclared(mActivity, all);
        List<String> denied = new ArrayList<>();
        for (String p : all) {
            if (mActivity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(all, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mCallback = callback;
        fragment.mAll = all;
        fragment.mToAsk = denied;
        fragment.mRequestCode = (sNextRequestCode++ & 0xff) + 1;
        mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Opens this app's page in the system settings, where the user can grant permissions by hand. */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void checkDeclared(Context context, List<String> permissions) {
        String[] declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        List<String> list = declared == null ? new ArrayList<String>() : Arrays.asList(declared);
        for (String p : permissions) {
            if (!list.contains(p)) {
                throw new IllegalStateException(p + " is not declared in the manifest (<uses-permission>)");
            }
        }
    }

    /** Invisible fragment that asks for the missing permissions and receives the answer. */
    public static final class RequestFragment extends Fragment {
        OnPermission mCallback;
        List<String> mAll;
        List<String> mToAsk;
        int mRequestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // Recreated by the system after the request's owner went away: nothing to report to.
                remove();
                return;
            }
            requestPermissions(mToAsk.toArray(new String[0]), mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != mRequestCode || mCallback == null) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            List<String> answered = permissions == null ? new ArrayList<String>() : Arrays.asList(permissions);
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : mAll) {
                int i = answered.indexOf(p);
                boolean ok = i >= 0 && grantResults != null && i < grantResults.length
                        ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                        : activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(p);
            }
            OnPermission callback = mCallback;
            mCallback = null;
            remove();
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, false);
            }
            boolean never = false;
            for (String p : denied) {
                // After a refusal the system offers a rationale unless "don't ask again" was chosen.
                if (!activity.shouldShowRequestPermissionRationale(p)) {
                    never = true;
                }
            }
            callback.noPermission(denied, never);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

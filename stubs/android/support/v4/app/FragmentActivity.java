// Stand-in for the old support-library type android.support.v4.app.FragmentActivity, which Glide
// 3.7.0 names in Glide.with(FragmentActivity). The app's screens are androidx activities, so none
// of them is an instance of this class and Glide uses its android.app.Activity path instead.
package android.support.v4.app;

import android.app.Activity;

public abstract class FragmentActivity extends Activity {

    public abstract FragmentManager getSupportFragmentManager();
}

// Stand-in for the old support-library type android.support.v4.app.Fragment. Glide 3.7.0 refers to
// it (its SupportRequestManagerFragment extends it). This app's activities are androidx ones, so
// Glide takes its android.app.Fragment path and never reaches this class. It holds only the
// members Glide's bytecode names; nothing in this build hosts a support fragment.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {

    public Fragment() {
    }

    /** No support-library host exists in this build, so a support fragment never has an activity. */
    public FragmentActivity getActivity() {
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        return null;
    }

    public Fragment getParentFragment() {
        return null;
    }

    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}

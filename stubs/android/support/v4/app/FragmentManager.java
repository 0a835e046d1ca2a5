// Stand-in for the old support-library type android.support.v4.app.FragmentManager, named by
// Glide 3.7.0. Only the two members Glide calls; no instance exists in this build.
package android.support.v4.app;

public abstract class FragmentManager {

    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}

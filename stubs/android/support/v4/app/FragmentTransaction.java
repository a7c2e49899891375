// Stand-in for the old support library's FragmentTransaction, named by Glide 3; never used by the app.
package android.support.v4.app;

public class FragmentTransaction {
    public FragmentTransaction add(Fragment fragment, String tag) {
        return this;
    }

    public int commitAllowingStateLoss() {
        return 0;
    }
}

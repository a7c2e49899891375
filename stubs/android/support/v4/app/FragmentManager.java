// Stand-in for the old support library's FragmentManager, named by Glide 3; never used by the app.
package android.support.v4.app;

public class FragmentManager {
    public FragmentTransaction beginTransaction() {
        // Null in this stub; the library's FragmentManager returns a new transaction.
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        return null;
    }
}

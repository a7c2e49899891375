// Stand-in for the old support library's FragmentActivity, named by Glide 3's Glide.with overloads;
// no app screen extends it, so Glide takes its plain-Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() {
        return null;
    }
}

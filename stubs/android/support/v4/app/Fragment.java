// Stand-in for the old support library's Fragment, named by Glide 3; never used by the app.
package android.support.v4.app;

public class Fragment {
    public FragmentActivity getActivity() {
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        return null;
    }

    public void onAttach(android.app.Activity activity) {
    }

    public void onDetach() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}

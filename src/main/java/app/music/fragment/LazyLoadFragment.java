/*
 * Base fragment that delays loading until its view exists and the fragment is visible to the user.
 * onViewCreated and setUserVisibleHint check the same flags. onLazyLoad runs the first time both
 * conditions hold, and onVisibleChanged reports each show and each hide that follows a show.
 * resetState runs on create and when the view is destroyed, so a recreated view loads again.
 */
package app.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {
    public View rootView;
    /**
     * Set while the fragment was last reported visible, so a hide is reported only after a
     * matching show.
     */
    public boolean isLoaded;
    /**
     * Set until onLazyLoad has run for the current view.
     */
    public boolean needsInit;
    /**
     * Always true after resetState, so super.onViewCreated receives the stored rootView.
     */
    public boolean reuseView;

    // Runs once, the first time the fragment is visible with its view created
    public void onLazyLoad() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view after a reset is stored; if the fragment is not yet visible, loading
        // waits for setUserVisibleHint(true).
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsInit) {
                    onLazyLoad();
                    needsInit = false;
                }
                onVisibleChanged(true);
                isLoaded = true;
            }
        }
        super.onViewCreated(reuseView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    public final void resetState() {
        reuseView = true;
        needsInit = true;
        rootView = null;
        isLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are ignored here; onViewCreated reads
        // getUserVisibleHint itself instead.
        if (null != rootView) {
            if (needsInit && isVisibleToUser) {
                onLazyLoad();
                needsInit = false;
            }
            if (isVisibleToUser) {
                onVisibleChanged(true);
                isLoaded = true;
            } else if (isLoaded) {
                isLoaded = false;
                onVisibleChanged(false);
            }
        }
    }

    // Called whenever the fragment's visibility to the user changes
    public void onVisibleChanged(boolean isVisibleToUser) {

    }


}

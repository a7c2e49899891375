// Stand-in for Fenster's FensterVideoView: a plain VideoView that plays a file path.
package com.malmstein.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FensterVideoView extends VideoView {

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(String path) {
        setVideoPath(path);
    }
}

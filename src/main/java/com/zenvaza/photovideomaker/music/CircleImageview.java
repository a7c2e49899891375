package com.zenvaza.photovideomaker.music;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round song image of the music lists; selected while its song plays.
 */
public class CircleImageview extends CircleImageView {
    /**
     * Only the layout-inflation constructor is offered; code creating it must pass attributes.
     */
    public CircleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

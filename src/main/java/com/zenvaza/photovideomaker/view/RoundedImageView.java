package com.zenvaza.photovideomaker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded, bordered image of the editor's preview strip; the served roundedimageview does the work.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    /**
     * Only the inflation constructor exists, so this view cannot be built with a context alone.
     */
    public RoundedImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}

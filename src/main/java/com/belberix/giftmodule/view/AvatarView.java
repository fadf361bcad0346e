package com.belberix.giftmodule.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The sender's avatar beside a gift's text.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        super(context);
        // Fills the view and crops the overflow, keeping the image's aspect ratio.
        setScaleType(ScaleType.CENTER_CROP);
    }
}

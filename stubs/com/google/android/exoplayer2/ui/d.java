/** Stand-in for ExoPlayer's player control view: an empty FrameLayout that h() hides. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class d extends FrameLayout {
    public d(Context context) {
        super(context);
    }

    /** Hides the controls. */
    public void h() {
        setVisibility(GONE);
    }
}

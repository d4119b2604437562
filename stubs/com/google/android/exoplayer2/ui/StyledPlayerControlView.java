/** Stand-in for ExoPlayer's player control view: an empty FrameLayout that hide() hides. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class StyledPlayerControlView extends FrameLayout {
    public StyledPlayerControlView(Context context) {
        super(context);
    }

    /** Hides the controls. */
    public void hide() {
        setVisibility(GONE);
    }
}

/** Stand-in for ExoPlayer's StyledPlayerView: a FrameLayout holding the player and its controls. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import i2.h0_2;

public class StyledPlayerView extends FrameLayout {
    /** The controls. */
    public final d m;
    private h0_2 player;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m = new d(context);
        addView(m);
    }

    public void setPlayer(h0_2 player) {
        this.player = player;
    }

    public h0_2 getPlayer() {
        return player;
    }
}

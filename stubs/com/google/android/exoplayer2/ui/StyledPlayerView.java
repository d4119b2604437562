/** Stand-in for ExoPlayer's StyledPlayerView: a FrameLayout holding the player and its controls. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class StyledPlayerView extends FrameLayout {
    /** The controls. */
    public final StyledPlayerControlView controller;
    private SimpleExoPlayer player;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new StyledPlayerControlView(context);
        addView(controller);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only stores the player, unlike ExoPlayer, which also hands it to its controls.
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}

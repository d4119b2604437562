/*
 * A view that forces its height to equal its measured width and moves itself up by half that
 * width.
 */
package com.belsario.scanbaby.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class travaSquare extends View {
    public travaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec=getMeasuredWidth();
        setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);
        // Uses integer division: width 400 puts the view's top at -200 in the parent, so half the
        // square sits above the parent's top edge.
        setY(-widthMeasureSpec / 2);
    }

}

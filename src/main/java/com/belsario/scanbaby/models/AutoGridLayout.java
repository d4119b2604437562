/*
 * A GridLayout that picks its column count from the width it is measured at when a column width
 * attribute is set. Otherwise it uses the columnCount from XML, defaulting to 2. The constructor
 * reads both attributes and starts with one column. onMeasure works out the count, and
 * applyColumnCount resets child placement before changing it.
 */
package com.belsario.scanbaby.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;


public class AutoGridLayout extends GridLayout {

    public int columnWidth;
    public int defaultColumnCount;

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                com.belsario.scanbaby.R.styleable.AutoGridLayout, 0, 0);
        try {
            // Reads the first attribute of R.styleable.AutoGridLayout; the default of 0 turns
            // automatic columns off.
            columnWidth = a.getDimensionPixelSize(0, 0);
            int [] attrsArray = {
                    android.R.attr.columnCount
            };
            // The first TypedArray is recycled before the variable is reused; the second is
            // recycled in finally.
            a.recycle();
            a = getContext().obtainStyledAttributes(attrs, attrsArray, 0, 0);
            defaultColumnCount = a.getInt(0, 2);
        } finally {
            a.recycle();
        }
        // Starts at one column; onMeasure sets the real count on its first pass.
        setColumnCount(1);
    }

    public final void applyColumnCount(int columnCount) {
        Log.d("ERRORRO_GRID","changing Column Count: " + columnCount);
        if (getColumnCount() != columnCount) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                // The copy is built through the ViewGroup.LayoutParams constructor, so it keeps
                // width and height but drops explicit row and column specs. That way no child is
                // left pointing at a column the new count lacks.
                view.setLayoutParams( new LayoutParams(view.getLayoutParams()));
            }
            setColumnCount(columnCount);
        }
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    /** {@inheritDoc} */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The count changes only after super.onMeasure, so this pass measures with the old count
        // and the new one applies from the next layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (columnWidth > 0 && width > 0) {
            // Padding is removed before dividing, and the result is at least one column. Width
            // 1080 with 16 padding on each side and columnWidth 300 gives 1048 / 300 = 3.
            int columnCount = Math.max(1, (width - getPaddingRight() - getPaddingLeft()) / columnWidth);
            try {
                applyColumnCount(columnCount);
            }  catch (IllegalArgumentException e) {
                int GetColumnCount=getColumnCount();
                Log.d("ERRORRO_GRID"," columnwidth: " + columnWidth+" columnCount: " + columnCount+ " GetColumnCount: " + GetColumnCount+ " ERORO: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                setColumnCount(this.defaultColumnCount);
                Log.d("ERRORRO_GRID"," Setting Default: " + defaultColumnCount);
            } catch (IllegalArgumentException e) {
                int GetColumnCount=getColumnCount();
                Log.d("ERRORRO_GRID"," columnwidth: " + columnWidth+" columnCount: " + defaultColumnCount+ " GetColumnCount: " + GetColumnCount+ " ERORO: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }


}

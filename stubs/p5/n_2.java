/** Stand-in for Material's themed-attribute reader: the context's styled attributes. */
package p5;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class n_2 {
    public static TypedArray d(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }
}

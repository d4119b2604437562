/** Stand-in for Material's theme-overlay wrapper: no overlay, the context is returned as is. */
package c6;

import android.content.Context;
import android.util.AttributeSet;

public final class a_2 {
    public static Context a(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return context;
    }
}

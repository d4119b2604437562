/** Stand-in for Material's colour helpers: theme colour lookup and alpha compositing. */
package com.google.android.material.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public final class MaterialColors {
    /** The colour the view's theme gives attr. */
    public static int getColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** overlayColor at overlayAlpha (times its own alpha) composited over backgroundColor. */
    public static int layer(float overlayAlpha, int backgroundColor, int overlayColor) {
        float fa = Math.round(Color.alpha(overlayColor) * overlayAlpha) / 255f;
        float ba = Color.alpha(backgroundColor) / 255f * (1 - fa);
        float a = fa + ba;
        return Color.argb(Math.round(a * 255),
                Math.round((Color.red(overlayColor) * fa + Color.red(backgroundColor) * ba) / a),
                Math.round((Color.green(overlayColor) * fa + Color.green(backgroundColor) * ba) / a),
                Math.round((Color.blue(overlayColor) * fa + Color.blue(backgroundColor) * ba) / a));
    }
}

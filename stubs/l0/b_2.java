/** Stand-in for AndroidX's CompoundButton compat: the platform button tint list. */
package l0;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class b_2 {
    public static ColorStateList a(CompoundButton button) {
        return button.getButtonTintList();
    }

    public static void c(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}

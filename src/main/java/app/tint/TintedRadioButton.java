package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belsario.scanbaby.R;

import e6.x0_2;


import p5.n_2;

import u5.c_2;

public final class TintedRadioButton extends AppCompatRadioButton {

    /**
     * Row i pairs with themeColors[i] in getMaterialThemeColorsTintList, so keep both in the same
     * order. A negative attribute matches when that state is absent.
     */
    public final static int[][] THEME_TINT_STATES =
            new int[][] {
                    {android.R.attr.state_enabled, android.R.attr.state_checked},
                    {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    public TintedRadioButton(Context context, AttributeSet attrs) {
        super(c6.a_2.a(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);

        // Use the context the superclass actually stored, not the one passed in.
        context = getContext();

        TypedArray a = n_2.d(context, attrs, R.styleable.TintedRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // Index 0 is applied only when set in XML, through the same setter the theme tint uses.
        if (a.hasValue(0)) {
            l0.b_2.c(this, c_2.a(context, a, 0));
        }

        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied at attach time, and only while l0.b_2.a returns null.
        if (useMaterialThemeColors && l0.b_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Passing false sets null rather than restoring an earlier tint.
        l0.b_2.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so later theme changes do not rebuild it.
        if (themeTintList == null) {
            int colorControlActivated = x0_2.B(this, R.attr.colorControlActivated);
            int colorOnSurface = x0_2.B(this, R.attr.colorOnSurface);
            int colorSurface = x0_2.B(this, R.attr.colorSurface);

            int[] themeColors = new int[THEME_TINT_STATES.length];

            themeColors[0] = x0_2.T(1f, colorSurface, colorControlActivated);
            themeColors[1] = x0_2.T(0.54f, colorSurface, colorOnSurface);
            themeColors[2] = x0_2.T(0.38f, colorSurface, colorOnSurface);
            // Both disabled rows use 0.38 with colorOnSurface, so disabled looks the same checked
            // or not.
            themeColors[3] = x0_2.T(0.38f, colorSurface, colorOnSurface);
            themeTintList = new ColorStateList(THEME_TINT_STATES, themeColors);
        }

        return themeTintList;
    }
}

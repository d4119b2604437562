/*
 * A radio button that tints its circle either with a color list given in XML or with theme colors
 * computed at runtime. The constructor wraps the context in a Material theme overlay, reads
 * styleable index 0 as an explicit tint and index 1 as the theme-colors switch. onAttachedToWindow
 * then applies the theme colors, and setUseMaterialThemeColors switches them on or off later.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.belsario.scanbaby.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class TintedRadioButton extends AppCompatRadioButton {

    /**
     * ColorStateList takes the first row whose states all match, and a negated attribute means
     * that state is absent. themeColors follows the same row order.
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
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);

        // Reads from the overlay-wrapped context the base class now holds, so attributes resolve
        // against the overlay theme.
        context = getContext();

        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.TintedRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // A tint set here counts as an existing tint in onAttachedToWindow, which then skips the
        // theme colors.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, 0));
        }

        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied at attach time, and only while no button tint is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Passing false clears the button tint to null, including a tint that was set from XML.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and reused afterwards, so later changes to the theme colors are not
        // picked up.
        if (themeTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

            int[] themeColors = new int[THEME_TINT_STATES.length];

            // layer draws the second color at the given alpha over the surface color. Checked uses
            // the full activated color; unchecked uses 54% and both disabled rows use 38% of the
            // on-surface color.
            themeColors[0] = MaterialColors.layer(1f, colorSurface, colorControlActivated);
            themeColors[1] = MaterialColors.layer(0.54f, colorSurface, colorOnSurface);
            themeColors[2] = MaterialColors.layer(0.38f, colorSurface, colorOnSurface);
            themeColors[3] = MaterialColors.layer(0.38f, colorSurface, colorOnSurface);
            themeTintList = new ColorStateList(THEME_TINT_STATES, themeColors);
        }

        return themeTintList;
    }
}

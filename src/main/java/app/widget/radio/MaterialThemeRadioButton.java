/*
 * A radio button that applies a Material theme overlay and can tint its button from the theme's
 * surface, on-surface and control-activated colours. The constructor applies an explicit
 * buttonTint attribute if one is present and records the useMaterialThemeColors attribute.
 * onAttachedToWindow then applies the theme tint only when no tint list is already set. The theme
 * tint list is built on first use and cached in materialThemeTintList for reuse.
 */
package app.widget.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.dorvatix.sangham.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialThemeRadioButton extends AppCompatRadioButton {

    /**
     * The fallback style for attribute lookup when neither the XML nor the theme supplies a value.
     */
    public static final int defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    /**
     * ColorStateList uses the first row that matches. Each row fixes both enabled and checked, so
     * exactly one row matches any state, and the row order must line up with the indices of the
     * colours array.
     */
    public static final int[][] stateTints = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public boolean useMaterialThemeColors;
    public ColorStateList materialThemeTintList;

    public MaterialThemeRadioButton(Context context) {
        this(context, null);
    }

    public MaterialThemeRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.radioButtonStyle);
    }

    public MaterialThemeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay must wrap the context before super runs, so the view is built with the
        // overlay theme.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
        // getContext returns the wrapped context, so the attributes and colours below resolve
        // against the overlay theme rather than the caller's theme.
        context = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defaultStyle);
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
        }
        // The default is false, so theme tinting is off unless it is requested.
        this.useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and cached; its colours come from this view's theme at that
        // moment.
        if (materialThemeTintList == null) {
            int[][] states = stateTints;
            int[] colors = new int[states.length];
            int colorControlActivated = MaterialColors.getColor(this, androidx.appcompat.R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // layer paints the second colour over colorSurface at the given alpha. Enabled and
            // checked uses colorControlActivated at full strength, enabled and unchecked uses
            // colorOnSurface at 54%, and both disabled states use colorOnSurface at 38%.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme tint is applied only when no tint list is set yet, so a buttonTint from XML or
        // from code keeps priority.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

}

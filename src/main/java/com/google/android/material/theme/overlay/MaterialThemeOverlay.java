/*
 * Builds the context a Material view inflates with. `wrap` reads the `materialThemeOverlay`
 * attribute from the view's attributes and style. If the attribute is set and the incoming context
 * is not already a `ContextThemeWrapper` on that same theme resource, it returns a new wrapper
 * using the overlay. Any theme set directly on the view is then forced on top of that overlay, so
 * the view's own theme wins over it. Both readers recycle their `TypedArray` before returning the
 * resource id.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.telvavia.berceuses_africain_enfant.R;

public class MaterialThemeOverlay {

    // Reads android:theme, falling back to the theme attribute.
    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray androidArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        // Indices follow the order of `ANDROID_THEME_OVERLAY_ATTRS`: 0 is the platform theme
        // attribute and 1 is the app's own theme attribute. A value of 0 means the attribute is
        // unset.
        int androidThemeId = androidArray.getResourceId(0, 0);
        int appCompatThemeId = androidArray.getResourceId(1, 0);
        androidArray.recycle();
        // When both attributes are set, the platform one is used.
        return androidThemeId != 0 ? androidThemeId : appCompatThemeId;
    }

    // Reads the materialThemeOverlay attribute from the view's attributes and style.
    private static int obtainMaterialThemeOverlayId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Unlike the view-theme read, this one passes `defStyleAttr` and `defStyleRes`, so a
        // default style can supply the overlay even when the layout does not.
        TypedArray materialArray =
                context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int themeId = materialArray.getResourceId(0, 0);
        materialArray.recycle();
        return themeId;
    }

    // Wraps the context in the overlay theme, unless it already carries that theme.
    public static Context wrap(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        int themeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Only the immediate context is checked, so calling `wrap` again on an already wrapped
        // context returns it unchanged instead of stacking a second wrapper.
        boolean contextHasOverlay =
                (context instanceof ContextThemeWrapper)
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;

        if (themeOverlayId != 0 && !contextHasOverlay) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayId);
            int androidThemeId = obtainAndroidThemeOverlayId(context, attrs);
            if (androidThemeId != 0) {
                // `force` is true, so values from the view's own theme replace the same attributes
                // set by the overlay.
                themedContext.getTheme().applyStyle(androidThemeId, true);
            }
            return themedContext;
        }

        // Reached when no overlay is set (id 0) or when the context already carries it.
        return context;
    }

    private static final int[] ANDROID_THEME_OVERLAY_ATTRS =
            new int[] {
                    android.R.attr.theme, R.attr.theme
            };

    private static final int[] MATERIAL_THEME_OVERLAY_ATTR =
            new int[] {
                    R.attr.materialThemeOverlay
            };
}

/*
 * Builds a context for a view that carries the materialThemeOverlay named in its attributes or
 * default style, then layers any theme attribute from the same attrs on top. wrapWithThemeOverlay
 * drives the work: it gets the overlay id from getMaterialThemeOverlayId and returns the given
 * context unchanged when there is nothing to apply. Otherwise it wraps the context and applies the
 * style from getThemeOverlayFromAttrs.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {
    /**
     * Index 0 is the platform android:theme and index 1 the library's theme attribute;
     * getThemeOverlayFromAttrs reads them in that order.
     */
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme,
            R.attr.theme};
    public static final int[] MATERIAL_THEME_OVERLAY_ATTRS =
            new int[]{R.attr.materialThemeOverlay};

    public static int getThemeOverlayFromAttrs(
            Context context,
            AttributeSet attrs) {
        final TypedArray themeAttrs = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // 0 means no resource. The platform attribute wins, and the library one is read only when
        // the platform attribute is absent.
        int themeOverlayId = themeAttrs.getResourceId(0, 0);

        if (themeOverlayId == 0) {
            themeOverlayId = themeAttrs.getResourceId(1, 0);
        }

        // The TypedArray is recycled before returning and must not be read after that.
        themeAttrs.recycle();
        return themeOverlayId;
    }

    public static int getMaterialThemeOverlayId(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // Passing defStyleAttr and defStyleRes lets the overlay come from a default style as well
        // as from the XML attributes.
        final TypedArray themeAttrs =
                context.obtainStyledAttributes(
                        attrs, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        final int themeOverlayId = themeAttrs.getResourceId(0, 0);
        themeAttrs.recycle();

        return themeOverlayId;
    }

    /**
     * Returns the same context when there is no overlay, or when it is already a
     * ContextThemeWrapper for this overlay id. This avoids stacking the same overlay twice.
     */
    public static Context wrapWithThemeOverlay(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        int themeOverlayId = getMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        boolean shouldWrap = themeOverlayId != 0;

        // Only the androidx wrapper is matched, so a platform ContextThemeWrapper is always
        // wrapped again.
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper tcw = (ContextThemeWrapper) context;
            // Compares only the id on this wrapper, not overlays further down the context chain.
            if (tcw.getThemeResId() == themeOverlayId) {
                shouldWrap = false;
            }
        }

        if (!shouldWrap) {
            return context;
        }

        Context themedContext = new ContextThemeWrapper(context, themeOverlayId);
        // The theme attributes are read from the original context, not the wrapper
        int themeToOverlay = getThemeOverlayFromAttrs(context, attrs);
        if (themeToOverlay != 0) {
            // Forcing the style lets values from the view's theme attribute replace those of the
            // material overlay.
            themedContext.getTheme().applyStyle(themeToOverlay, true);
        }
        return themedContext;
    }


}

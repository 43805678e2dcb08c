/*
 * Lets a component take and hand back a Drawable through a setter and getter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {
    void setDrawable(Drawable d);

    Drawable getDrawable();
}

/*
 * Static helpers that read a CompoundButton's button drawable and read or set its button tint list
 * and tint mode across API levels. On newer platforms each call goes straight to the framework
 * method. On older ones, tint calls go to the TintableCompoundButton support methods when the
 * button implements that interface, and the drawable is read by reflection. The reflected field,
 * and the flag that records whether the lookup has run, are static and shared by all calls.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.widget.TintableCompoundButton;

import java.lang.reflect.Field;

/**
 * CompoundButton 辅助类，处理版本兼容性
 */
public final class CompoundButtonHelper {
    /**
     * Holds the reflected mButtonDrawable field, and stays null when the lookup failed or access
     * was later refused.
     */
    public static Field buttonDrawableField;
    /**
     * Set after the first lookup attempt, whether it succeeded or not, so later calls skip the
     * lookup.
     */
    public static boolean buttonDrawableFieldFetched;

    /**
     * 获取 CompoundButton 的按钮 Drawable（兼容版本）
     */
    public static Drawable getButtonDrawable(CompoundButton compoundButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return compoundButton.getButtonDrawable();
        } else {
            if (!buttonDrawableFieldFetched) {
                try {
                    // Below API 23 there is no public getter, so the private framework field is
                    // read directly.
                    buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                    buttonDrawableField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // 忽略
                }
                buttonDrawableFieldFetched = true;
            }

            if (buttonDrawableField != null) {
                try {
                    return (Drawable) buttonDrawableField.get(compoundButton);
                } catch (IllegalAccessException e) {
                    // Clearing the field makes every later call return null without trying the
                    // read again.
                    buttonDrawableField = null;
                }
            }
            return null;
        }
    }

    /**
     * 获取 CompoundButton 的按钮 ColorStateList（兼容版本）
     */
    public static ColorStateList getButtonTintList(CompoundButton compoundButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return compoundButton.getButtonTintList();
        } else if (compoundButton instanceof TintableCompoundButton) {
            TintableCompoundButton tintableButton = (TintableCompoundButton) compoundButton;
            return tintableButton.getSupportButtonTintList();
        }
        return null;
    }

    /**
     * 设置 CompoundButton 的按钮 ColorStateList（兼容版本）
     */
    public static void setButtonTintList(CompoundButton compoundButton,
                                         ColorStateList tintList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            compoundButton.setButtonTintList(tintList);
        } else if (compoundButton instanceof TintableCompoundButton) {
            TintableCompoundButton tintableButton = (TintableCompoundButton) compoundButton;
            tintableButton.setSupportButtonTintList(tintList);
        }
    }

    /**
     * 设置 CompoundButton 的按钮 TintMode（兼容版本）
     */
    public static void setButtonTintMode(CompoundButton compoundButton,
                                         PorterDuff.Mode tintMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            compoundButton.setButtonTintMode(tintMode);
        } else if (compoundButton instanceof TintableCompoundButton) {
            TintableCompoundButton tintableButton = (TintableCompoundButton) compoundButton;
            tintableButton.setSupportButtonTintMode(tintMode);
        }
    }
}

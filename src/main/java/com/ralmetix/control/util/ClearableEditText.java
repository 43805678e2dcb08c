/*
 * Text input that shows a tinted clear icon at its end while it has focus and holds text; tapping
 * the icon empties the field. It registers itself as its own touch, focus and text listener. The
 * overridden setters only store outside listeners in fields, so they can't replace that
 * registration, and the stored listeners are called after this view's own handling. An optional
 * keyboard listener receives true on every focus change and false when Back is released.
 */
package com.ralmetix.control.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ralmetix.control.R;
import com.google.android.material.textfield.TextInputEditText;


/**
 * <p>Text view that allows clearing its text and changes the clear icon based on state.</p>
 */
public class ClearableEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    public Drawable clearIcon;
    public OnTouchListener touchListener;
    public OnFocusChangeListener focusChangeListener;
    public OnKeyboardListener keyboardListener;

    public interface OnKeyboardListener {
        void onKeyboardStateChanged(ClearableEditText object, boolean state);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.abc_ic_clear_mtrl_alpha);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        clearIcon = drawable;
        // Both bounds use the intrinsic height, which makes a square icon. setCompoundDrawables
        // needs bounds set in advance, unlike its WithIntrinsicBounds variant.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // super is called because the overridden setters below only store the listener and would
        // not attach this view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the start, top and bottom drawables and swaps only the right-hand slot (index 2).
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],visible ? clearIcon : null, compoundDrawables[3]);
    }

    // listen for events
    public boolean onTouch(View view, MotionEvent event) {
        // A touch counts as hitting the icon when x lies past width minus right padding minus icon
        // width. For example, with width 400, padding 16 and icon 48, any x above 336 hits it.
        if (clearIcon.isVisible() && ((int) event.getX()) > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Consumes every event of a gesture over the icon, so the outer touch listener doesn't
            // see it; the text is cleared only on ACTION_UP.
            return true;
        } else if(touchListener != null) {
            return touchListener.onTouch(view, event);
        }
        return false;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // The icon shows only while the field is focused and not empty.
        setClearIconVisible(hasFocus && getText().length() > 0);
        if(focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
        if(keyboardListener != null) {
            // Passes true whatever hasFocus is.
            keyboardListener.onKeyboardStateChanged(this, true);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Catches Back before the input method consumes it; the event still goes on to super.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
            keyboardListener.onKeyboardStateChanged(this,  false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public final void onTextChanged(CharSequence s, int start, int before, int after) {
        // Updates the icon only while focused, so setText on an unfocused field leaves the icon
        // hidden.
        if(isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

}

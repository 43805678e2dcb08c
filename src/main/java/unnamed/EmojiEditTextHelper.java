/*
 * Routes an EditText's key listener and input connection through the emoji2 views helper. It also
 * reads the emojiCompatEnabled style attribute to switch that helper on or off.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EmojiEditTextHelper {

    public final EditText editText;
    public final androidx.emoji2.viewsintegration.EmojiEditTextHelper helper;

    public EmojiEditTextHelper(EditText editText) {
        this.editText = editText;
        this.helper = new androidx.emoji2.viewsintegration.EmojiEditTextHelper(editText, false);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.helper.getKeyListener(keyListener);
    }

    /**
     * TextView.setKeyListener also changes the input type and focusability. So both are captured
     * first and put back after the listener is set again.
     */
    public void refreshInputType() {
        boolean isEnabled = this.editText.isFocusable();
        int initialInputType = this.editText.getInputType();
        EditText target = this.editText;
        // Setting the current listener again lets an overridden setKeyListener wrap it, for
        // example through wrapKeyListener.
        target.setKeyListener(target.getKeyListener());
        this.editText.setRawInputType(initialInputType);
        this.editText.setFocusable(isEnabled);
    }

    public void loadEnabledAttribute(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = this.editText.getContext().obtainStyledAttributes(attrs, StyleableIds.AppCompatTextView, defStyleAttr, 0);
        // The emoji helper stays enabled when the style does not set the attribute.
        boolean enabled = true;
        try {
            if (a.hasValue(StyleableIds.AppCompatTextView_emojiCompatEnabled)) {
                enabled = a.getBoolean(StyleableIds.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            a.recycle();
        }
        setEmojiEnabled(enabled);
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        return this.helper.onCreateInputConnection(inputConnection, outAttrs);
    }

    public void setEmojiEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }
}

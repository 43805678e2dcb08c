/*
 * Republishes the app's EmojiCompatTextView styleable array and attribute index under
 * AppCompatTextView names, so code reads them through this class.
 */
package unnamed;

import com.ralmetix.control.R;

/**
 * The emojiCompatEnabled attribute of a text view, which appcompat 1.1.0 does not define; the app
 * declares it in res/values/attrs.xml.
 */
public class StyleableIds {

    public static int[] AppCompatTextView = R.styleable.EmojiCompatTextView;
    public static int AppCompatTextView_emojiCompatEnabled = R.styleable.EmojiCompatTextView_emojiCompatEnabled;
}

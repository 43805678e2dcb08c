/*
 * Builds a message dialog from a fixed layout and shows it at once; it cannot be cancelled, and up
 * to three buttons are wired through one helper. Because show() runs inside the constructor,
 * creating the object is enough to display it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralmetix.control.R;

/**
 * A message with a title and up to three buttons, shown as soon as it is made. A button whose
 * text is null stays hidden; every button calls the one listener, which tells them apart by id.
 */
public class CustomAlertDialog extends AppDialog {

    public CustomAlertDialog(Context context, String title, String message, String topButton, String middleButton,
                             String bottomButton, View.OnClickListener listener) {
        super(context);
        // The title feature is dropped before setContentView, the order Android requires for
        // window features.
        requestWindowFeatureCompat(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_message);
        // Back and outside touches cannot close it, so it ends only when the listener dismisses
        // it; nothing here does so.
        setCancelable(false);

        ((TextView) findViewById(R.id.generic_message_title)).setText(title);
        ((TextView) findViewById(R.id.generic_message_text)).setText(message);
        setButton(R.id.generic_message_top_button, topButton, listener);
        setButton(R.id.generic_message_middle_button, middleButton, listener);
        setButton(R.id.generic_message_bottom_button, bottomButton, listener);
        show();
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout and the
        // others close up.
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}

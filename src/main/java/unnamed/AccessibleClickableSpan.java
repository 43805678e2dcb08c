/*
 * When clicked, this span asks the stored accessibility node to perform the stored action. The
 * span's id is passed along in a bundle.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat host;
    public final int action;

    public AccessibleClickableSpan(int spanId, AccessibilityNodeInfoCompat host, int action) {
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        // The span id is the only argument sent with the action, and it always goes under this
        // fixed key.
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.host.performAction(this.action, args);
    }
}

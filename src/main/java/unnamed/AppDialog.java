/*
 * Dialog that routes content, window features, titles and lifecycle through an AppCompatDelegate,
 * so AppCompat theming and widgets work inside it. getDelegate creates the delegate lazily, and
 * every override then goes through it. Key events pass through KeyEventDispatcher with
 * keyCallback, which falls back to plain Dialog dispatch via dispatchKeyEventInternal. The support
 * action mode callbacks do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.KeyEventDispatcher;

public class AppDialog extends Dialog implements AppCompatCallback {
    public AppCompatDelegate delegate;
    /**
     * Hands key events back to Dialog's own dispatchKeyEvent; calling this class's
     * dispatchKeyEvent here would recurse.
     */
    public final KeyEventDispatcher.Component keyCallback = new KeyEventDispatcher.Component() {
        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            return AppDialog.this.dispatchKeyEventInternal(event);
        }
    };

    public AppDialog(Context context) {
        this(context, 0);
    }

    public static int resolveThemeResId(Context context, int themeId) {
        // A zero id means the theme's dialogTheme attribute is used; it resolves to 0 if that
        // attribute is missing.
        if (themeId != 0) {
            return themeId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.dialogTheme, outValue, true);
        return outValue.resourceId;
    }

    public AppDialog(Context context, int themeResId) {
        // The theme is resolved once for the Dialog window and once for the delegate, so both use
        // the same theme.
        super(context, resolveThemeResId(context, themeResId));
        AppCompatDelegate delegate = getDelegate();
        delegate.setTheme(resolveThemeResId(context, themeResId));
        // The delegate is created here without saved state, and onCreate calls it again with the
        // saved state.
        delegate.onCreate((Bundle) null);
    }

    public AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, this);
        }
        return this.delegate;
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before any layout is inflated, so that AppCompat
        // widgets get substituted.
        getDelegate().installViewFactory();
        super.onCreate(savedInstanceState);
        getDelegate().onCreate(savedInstanceState);
    }

    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    public void dismiss() {
        super.dismiss();
        // Every dismiss also destroys the delegate.
        getDelegate().onDestroy();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return KeyEventDispatcher.dispatchKeyEvent(this.keyCallback, getWindow().getDecorView(), this, event);
    }

    public boolean dispatchKeyEventInternal(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean requestWindowFeatureCompat(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }

    public <T extends View> T findViewById(int id) {
        return getDelegate().findViewById(id);
    }

    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The delegate receives the resolved string, since it takes a CharSequence.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitle(title);
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null makes the delegate create the action mode itself.
        return null;
    }
}

/*
 * Base ViewGroup for action-bar style bars. It supplies a popup-themed context, helpers that
 * measure and place children left-to-right or right-to-left, and alpha-fade visibility changes.
 * animateVisibility builds a fade whose VisibilityListener stores the running animation in
 * currentAnimation and applies the final visibility only if the fade ends uncancelled;
 * setVisibility and getAnimatedVisibility read that same field. The hover and touch handlers
 * always return true, so events never reach views behind the bar. Subclasses implement
 * setContentHeight, which onConfigurationChanged calls with the theme's action bar height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class AbstractActionBarView extends ViewGroup {
    public final Context popupContext;
    public boolean hoverBlocked;
    public boolean touchBlocked;
    public ActionMenuPresenter actionMenuPresenter;
    public ActionMenuView menuView;
    public final VisibilityListener animListener = new VisibilityListener();
    public ViewPropertyAnimatorCompat currentAnimation;
    public int contentHeight;

    public AbstractActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue outValue = new TypedValue();
        // popupContext wraps the theme named by actionBarPopupTheme when that attribute resolves
        // to a real resource; otherwise it is the view's own context.
        if (context.getTheme().resolveAttribute(R.attr.actionBarPopupTheme, outValue, true)) {
            if (outValue.resourceId != 0) {
                this.popupContext = new ContextThemeWrapper(context, outValue.resourceId);
                return;
            }
        }
        this.popupContext = context;
    }

    /**
     * Moves a horizontal cursor past a child's width, leftwards in RTL: offset(100, 40, true)
     * gives 60.
     */
    public static int offset(int leftPadding, int measuredWidth, boolean isLayoutRtl) {
        if (isLayoutRtl) {
            return leftPadding - measuredWidth;
        }
        return leftPadding + measuredWidth;
    }

    public int measureChildWidth(View child, int levelPadding, int heightMeasureSpec, int availableWidth) {
        // Measures the child with levelPadding as its width cap and returns what remains after the
        // child's width and availableWidth, never below zero. For example, 300, a child measuring
        // 120 and 20 give 160.
        child.measure(MeasureSpec.makeMeasureSpec(levelPadding, MeasureSpec.AT_MOST), heightMeasureSpec);
        return Math.max(0, (levelPadding - child.getMeasuredWidth()) - availableWidth);
    }

    public int positionChild(View child, int leftPos, int topMargin, int childHeight, boolean isLayoutRtl) {
        int childWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        // Centers the child vertically within childHeight: with childHeight 56 and a measured
        // height of 40, its top sits 8 below topMargin.
        topMargin += (childHeight - measuredHeight) / 2;
        if (isLayoutRtl) {
            child.layout(leftPos - childWidth, topMargin, leftPos, topMargin + measuredHeight);
        } else {
            child.layout(leftPos, topMargin, leftPos + childWidth, measuredHeight + topMargin);
        }
        if (isLayoutRtl) {
            // The signed width lets callers add the result to leftPos in either direction.
            return -childWidth;
        }
        return childWidth;
    }

    public void setVisibility(int visibility) {
        if (visibility != getVisibility()) {
            // A plain visibility change cancels any running fade, and the fade's listener then
            // skips applying its end visibility.
            if (this.currentAnimation != null) {
                this.currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }

    public ViewPropertyAnimatorCompat animateVisibility(int visibility, long duration) {
        if (this.currentAnimation != null) {
            this.currentAnimation.cancel();
        }
        ViewPropertyAnimatorCompat anim;
        // 0 is View.VISIBLE. Fading in from a hidden state starts at alpha 0 so the fade begins
        // from transparent; both branches end at alpha 1.
        if (visibility == 0) {
            if (getVisibility() != 0) {
                setAlpha(0.0f);
                anim = ViewCompat.animate(this).alpha(1.0f);
            } else {
                anim = ViewCompat.animate(this).alpha(1.0f);
            }
        } else {
            anim = ViewCompat.animate(this).alpha(0.0f);
        }
        anim.setDuration(duration);
        // withAnimation records anim as currentAnimation together with the target visibility.
        anim.setListener(this.animListener.withAnimation(anim, visibility));
        return anim;
    }

    public int getAnimatedVisibility() {
        if (this.currentAnimation != null) {
            // While a fade runs, this reports the fade's target rather than the current
            // visibility.
            return this.animListener.endVisibility;
        }
        return getVisibility();
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public abstract void setContentHeight(int i);

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the action bar height from the ActionBar style because dimensions can change
        // with configuration; the height is 0 when unset.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(R.styleable.ActionBar_height, 0));
        a.recycle();
        if (this.actionMenuPresenter != null) {
            this.actionMenuPresenter.onConfigurationChanged(newConfig);
        }
    }

    public boolean onHoverEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // 9 is ACTION_HOVER_ENTER, 10 ACTION_HOVER_EXIT and 3 ACTION_CANCEL. If the base class
        // doesn't handle the enter event, it skips the rest of that hover sequence until an exit
        // or cancel.
        if (action == 9) {
            this.hoverBlocked = false;
        }
        if (!this.hoverBlocked) {
            boolean handled = super.onHoverEvent(ev);
            if (action == 9 && !handled) {
                this.hoverBlocked = true;
            }
        }
        if (action == 10 || action == 3) {
            this.hoverBlocked = false;
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // 0 is ACTION_DOWN and 1 is ACTION_UP; a touch gesture is gated the same way as hover.
        if (action == 0) {
            this.touchBlocked = false;
        }
        if (!this.touchBlocked) {
            boolean handled = super.onTouchEvent(ev);
            if (action == 0 && !handled) {
                this.touchBlocked = true;
            }
        }
        if (action == 1 || action == 3) {
            this.touchBlocked = false;
        }
        return true;
    }

    public class VisibilityListener implements ViewPropertyAnimatorListener {
        public int endVisibility;
        public boolean canceled = false;

        public VisibilityListener withAnimation(ViewPropertyAnimatorCompat animation, int toVisibility) {
            AbstractActionBarView.this.currentAnimation = animation;
            this.endVisibility = toVisibility;
            return this;
        }

        @Override
        public void onAnimationStart(View view) {
            // Calls super to bypass this class's setVisibility, which would cancel the running
            // animation; the view is made visible so the fade can be seen.
            AbstractActionBarView.super.setVisibility(0);
            this.canceled = false;
        }

        @Override
        public void onAnimationEnd(View view) {
            // A cancelled fade leaves currentAnimation and visibility to whoever cancelled it.
            if (!this.canceled) {
                AbstractActionBarView.this.currentAnimation = null;
                AbstractActionBarView.super.setVisibility(this.endVisibility);
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            // onAnimationEnd still follows a cancel, and this flag makes it do nothing.
            this.canceled = true;
        }
    }
}

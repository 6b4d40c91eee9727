// Stand-in for the floating window library (not served by any registry): a small working replacement.
// The float is the inflated layout laid over the content of the activity it shows on; it can be dragged.
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EasyFloat {

    private static EasyFloat sShown;

    private final Activity mActivity;
    private int mLayout;
    private int mGravity = Gravity.TOP | Gravity.START;
    private int mOffsetX, mOffsetY;
    private final Set<Class<?>> mFilter = new HashSet<>();
    private ShowPattern mShowPattern = ShowPattern.CURRENT_ACTIVITY;
    private SidePattern mSidePattern = SidePattern.DEFAULT;
    private OnFloatCallbacks mCallbacks;
    private FloatLayout mView;
    private Application.ActivityLifecycleCallbacks mLifecycle;
    private int mStarted;

    private EasyFloat(Activity activity) {
        mActivity = activity;
    }

    public static EasyFloat with(Activity activity) {
        return new EasyFloat(activity);
    }

    public EasyFloat setLayout(int layout) {
        mLayout = layout;
        return this;
    }

    public EasyFloat setGravity(int gravity, int offsetX, int offsetY) {
        if (gravity != 0) {
            mGravity = gravity;
        }
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        return this;
    }

    public EasyFloat setFilter(Class<?>... activities) {
        mFilter.addAll(Arrays.asList(activities));
        return this;
    }

    public EasyFloat setShowPattern(ShowPattern pattern) {
        mShowPattern = pattern;
        return this;
    }

    public EasyFloat setSidePattern(SidePattern pattern) {
        mSidePattern = pattern;
        return this;
    }

    public EasyFloat registerCallbacks(OnFloatCallbacks callbacks) {
        mCallbacks = callbacks;
        return this;
    }

    /** Shows the float, replacing one already shown. */
    public void show() {
        // Only one float exists here: show() first dismisses whatever float any EasyFloat has
        // shown, whereas the library keeps several floats apart by tag.
        dismiss();
        mView = new FloatLayout(mActivity);
        LayoutInflater.from(mActivity).inflate(mLayout, mView, true);
        sShown = this;
        attach(mActivity);
        if (mCallbacks != null) {
            mCallbacks.createdResult(true, null, mView);
        }
        // FOREGROUND here only re-attaches the float inside each resumed activity's content view,
        // whereas in the library it is a system window that needs the overlay permission.
        if (mShowPattern == ShowPattern.FOREGROUND) {
            mStarted = 1;
            mLifecycle = new Lifecycle();
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
        }
    }

    /** Removes the float that is shown, if any. */
    public static void dismiss() {
        EasyFloat shown = sShown;
        if (shown == null) {
            return;
        }
        sShown = null;
        if (shown.mLifecycle != null) {
            shown.mActivity.getApplication().unregisterActivityLifecycleCallbacks(shown.mLifecycle);
        }
        shown.detach();
        if (shown.mCallbacks != null) {
            shown.mCallbacks.dismiss();
        }
    }

    private void attach(Activity activity) {
        detach();
        boolean filtered = mFilter.contains(activity.getClass());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        mView.setTranslationX(mOffsetX);
        mView.setTranslationY(mOffsetY);
        setVisible(!filtered);
    }

    private void detach() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    private void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (mCallbacks != null) {
            if (visible) {
                mCallbacks.show(mView);
            } else {
                mCallbacks.hide(mView);
            }
        }
    }

    /** Follows the app's activities: the float moves to the one in front and hides while the app is in the background. */
    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mView.getContext() != activity || mView.getParent() == null) {
                attach(activity);
            } else {
                setVisible(!mFilter.contains(activity.getClass()));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStarted--;
            if (mStarted <= 0 && mView.getVisibility() == View.VISIBLE) {
                setVisible(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mView.getParent() != null && activity.findViewById(android.R.id.content) == mView.getParent()) {
                detach();
            }
        }
    }

    /** Takes the touch from its children once it turns into a drag. */
    private class FloatLayout extends FrameLayout {
        private float mDownX, mDownY, mStartX, mStartY;
        private boolean mDragging;
        private final int mSlop;

        FloatLayout(Context context) {
            super(context);
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            track(event);
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            track(event);
            return true;
        }

        private void track(MotionEvent event) {
            if (mCallbacks != null) {
                mCallbacks.touchEvent(this, event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = getTranslationX();
                    mStartY = getTranslationY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                    if (!mDragging && Math.abs(dx) + Math.abs(dy) > mSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        setTranslationX(mStartX + dx);
                        setTranslationY(mStartY + dy);
                        if (mCallbacks != null) {
                            mCallbacks.drag(this, event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        if (mSidePattern == SidePattern.RESULT_HORIZONTAL) {
                            int parentWidth = ((View) getParent()).getWidth();
                            float left = getLeft() + getTranslationX();
                            float target = left + getWidth() / 2f < parentWidth / 2f ? 0 : parentWidth - getWidth();
                            setTranslationX(target - getLeft());
                        }
                        if (mCallbacks != null) {
                            mCallbacks.dragEnd(this);
                        }
                    }
                    break;
            }
        }
    }
}

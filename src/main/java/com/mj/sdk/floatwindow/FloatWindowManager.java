/*
 * Shows a draggable floating icon over a game Activity in its own window, and opens a menu dialog
 * when the icon is tapped. init must run once before show, hide or any touch, because it builds
 * the layout params, the icon view and the menu. onTouch moves the window while dragging. On
 * release, handleActionUp snaps the icon to the nearer side edge and posts mHalfRunnable, which
 * after three seconds swaps the icon and slides it half off screen. A press on a half-hidden icon
 * restores it without opening the menu.
 */
package com.mj.sdk.floatwindow;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mj.sdk.R;
import com.mj.sdk.util.DisplayUtil;

public class FloatWindowManager implements View.OnTouchListener {
    /**
     * Single eagerly created instance, so the one icon and its state are shared by every caller.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private Activity mGameActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ImageView mFloatView;
    private FloatWindowMenu mMenu;

    private int mScreenWidth, mScreenHeight;
    private int mViewSize;
    private int mScaledTouchSlop; //系统认为的滑动距离
    /**
     * True when the current gesture must not count as a click: set on press if the icon was half
     * hidden, or once a move strays past 1.5 times the touch slop.
     */
    private boolean disableClickEvent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator mHalfAnimation; //完全显示改变成隐藏的动画
    /**
     * True from when mHalfRunnable runs until the next press or show.
     */
    private boolean isHalf;
    /**
     * After each move these hold the last finger position, so every move step applies only the
     * change since the previous event.
     */
    private float startX, startY; //按下的起始位置
    /**
     * Fixed at the press point for the whole gesture and used to measure the total drag distance.
     */
    private float downX, downY;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    private FloatWindowManager() {
    }

    public void init(final Activity activity) {
        mGameActivity = activity;
        // Screen size is read only here; clamping and edge snapping keep using these values.
        DisplayMetrics mDisplayMetrics = DisplayUtil.getScreenSize(mGameActivity);
        // A 50 dp square, for example 150 px at density 3.
        mViewSize = DisplayUtil.dp2px(mGameActivity, 50);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
        mScaledTouchSlop = ViewConfiguration.get(mGameActivity).getScaledTouchSlop();

        mWindowManager = (WindowManager) mGameActivity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // Not focusable and not touch modal, so key input and touches outside the icon still reach
        // the game window.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which the
        // clamping in onTouch relies on.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = 0;
        mLayoutParams.y = mDisplayMetrics.heightPixels / 2;
        mLayoutParams.height = mViewSize;
        mLayoutParams.width = mViewSize;

        mFloatView = new ImageView(mGameActivity);
        // onTouch runs before click handling; returning true from it on release swallows the
        // click.
        mFloatView.setOnTouchListener(this);
        //点击悬浮窗时显示菜单
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMenu is assigned just below, before any click can arrive.
                mMenu.show();
            }
        });

        mMenu = new FloatWindowMenu(mGameActivity);
    }

    public void show() {
        // Only adds the view when it is not attached, so repeated calls do nothing.
        if (mFloatView.getParent() == null) {
            changeSrc(false);
            mFloatView.setTranslationX(0f); //避免当未完全隐藏后，再次显示时发生错位
            isHalf = false;
            mWindowManager.addView(mFloatView, mLayoutParams);

            // The layout x is passed as if it were a finger x, so the icon snaps to the side it
            // was on and the hide timer restarts.
            handleActionUp(mLayoutParams.x);
        }
    }

    public void hide() {
        // Cancels the pending half-hide first so it cannot run against a removed view.
        removeHideHalf();
        if (mFloatView.getParent() != null) {
            mWindowManager.removeView(mFloatView);
        }

        mMenu.hide();
    }

    private void removeHideHalf() {
        // A null token clears every runnable posted to this handler, which here is only
        // mHalfRunnable.
        mHandler.removeCallbacksAndMessages(null);
        if (mHalfAnimation != null) {
            mHalfAnimation.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeHideHalf();
                mFloatView.setTranslationX(0f); //避免当未完全隐藏后，再次显示时发生错位

                // A press on a half-hidden icon only reveals it; this flag makes the release skip
                // the click.
                disableClickEvent = isHalf;
                isHalf = false;
                changeSrc(false);

                //按下时的起始位置
                startX = event.getRawX();
                startY = event.getRawY();
                //按下的位置
                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like release, so the icon always snaps to an edge and re-arms
                // the timer.
                handleActionUp(event.getRawX());
                if (disableClickEvent) {
                    // Consuming the release keeps the ImageView from performing its click, so no
                    // menu opens after a drag or a reveal.
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                //移动时的位置
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                //移动距离
                float dx = x - startX;
                float dy = y - startY;

                // The clamp keeps the whole icon on screen: a 1080 px width and a 150 px icon give
                // x in 0..930.
                mLayoutParams.x += dx;
                if (mLayoutParams.x < 0) {
                    mLayoutParams.x = 0;
                } else if (mLayoutParams.x > (mScreenWidth - mLayoutParams.width)) {
                    mLayoutParams.x = mScreenWidth - mLayoutParams.width;
                }

                mLayoutParams.y += dy;
                //屏幕上下边界
                if (mLayoutParams.y < 0) {
                    mLayoutParams.y = 0;
                } else if (mLayoutParams.y > (mScreenHeight - mLayoutParams.height)) {
                    mLayoutParams.y = mScreenHeight - mLayoutParams.height;
                }

                updateView();

                //更新起始位置
                startX = x;
                startY = y;

                // Measured from the press point; with a 24 px slop the click is dropped once the
                // finger strays more than 36 px.
                double distance = Math.sqrt(((x - downX) * (x - downX)) + ((y - downY) * (y - downY)));
                if (distance > mScaledTouchSlop * 1.5) {
                    disableClickEvent = true;
                }
                break;
        }
        // Returning false lets the ImageView's own touch handling turn a short press and release
        // into onClick.
        return false;
    }

    private void updateView() {
        // Layout updates are applied only while the view is attached.
        if (mFloatView.getParent() != null) {
            mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
        }
    }

    private void handleActionUp(float rawX) {
        // For example, with a width of 1080, rawX 600 is right of 540, so x becomes 1080 - 150 =
        // 930.
        if (rawX < mScreenWidth / 2) {
            mLayoutParams.x = 0;
        } else {
            mLayoutParams.x = mScreenWidth - mLayoutParams.width;
        }

        updateView();

        hideHalf();
    }

    private void hideHalf() {
        // Runs mHalfRunnable after 3000 ms unless a press or hide cancels it first.
        mHandler.postDelayed(mHalfRunnable, 3000);
    }

    private final Runnable mHalfRunnable = new Runnable() {
        @Override
        public void run() {
            isHalf = true;

            //隐藏为一半
            changeSrc(true);
            // A 150 px icon slides 75 px: by -75 at the left edge and by +75 at the right, leaving
            // half of it beyond the screen.
            int width = mViewSize / 2;
            int distance = mScreenWidth / 2;
            // After snapping, x is 0 or the right limit, so comparing it with half the screen
            // picks the side.
            if (mLayoutParams.x <= distance) {
                mHalfAnimation = ObjectAnimator.ofFloat(mFloatView, "translationX", 0, -width);
            } else {
                mHalfAnimation = ObjectAnimator.ofFloat(mFloatView, "translationX", 0, width);
            }

            if (mHalfAnimation != null) {
                mHalfAnimation.setDuration(200);
                mHalfAnimation.start();
            }
        }
    };

    /**
     * true selects the half-hidden icon image, false the fully shown one.
     */
    private void changeSrc(boolean hide) {
        if (hide) {
            mFloatView.setImageResource(R.drawable.mj_icon_float_hide);
        } else {
            mFloatView.setImageResource(R.drawable.mj_icon_float_show);
        }
    }
}

/*
 * Popup of three buttons that spans the full screen width and 40% of the screen height. Two
 * buttons forward to a caller-supplied listener, and the third only dismisses the window; an
 * outside touch also dismisses it. Size is measured before the content is inflated, and the
 * buttons are found before initEvent attaches their handlers.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

public class FriendCirclePopWindows extends PopupWindow {
    public FriendCirclePopWindows(Context context) {
        initView(context);
    }

    private int mHeight;
    private int mWidth;
    private View view;
    private Button btn_video, btn_livevideo, btn_cancel;
    /**
     * Set through setOnClickListener; it must be set before either forwarding button is tapped.
     */
    private FriendsCirclePopwindos Listener;

    public void initView(Context context) {
        getHeightAndWidth(context);
        view = LayoutInflater.from(context).inflate(
                R.layout.friendclice_popwindows, null);
        setContentView(view);
        setHeight(mHeight);
        setWidth(mWidth);
        btn_video = view.findViewById(R.id.btn_video);
        btn_livevideo = view.findViewById(R.id.btn_livevideo);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        setFocusable(true);
        setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    FriendCirclePopWindows.this.dismiss();
                    return true;
                }
                // Any other event returns false and is handled by the window's own views.
                return false;
            }
        });
        initEvent();
    }

    private void getHeightAndWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeight = (int) (outMetrics.heightPixels * 0.4);
        // Width is the whole screen, while height is truncated; a screen 1920 pixels tall gives
        // 768.
        mWidth = outMetrics.widthPixels;
    }

    public void initEvent() {
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window stays open after this callback, so the listener must dismiss it if
                // needed.
                Listener.ClickBtn_video();
            }
        });
        btn_livevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener.ClickbBtn_livevideo();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the window without any listener being involved.
                FriendCirclePopWindows.this.dismiss();
            }
        });
    }

    public interface FriendsCirclePopwindos {
        void ClickBtn_video();

        void ClickbBtn_livevideo();

        void ClickBtn_cancel();
    }

    /**
     * Replaces any earlier listener, so only the latest one receives clicks.
     */
    public void setOnClickListener(FriendsCirclePopwindos Listener) {
        this.Listener = Listener;
    }
}

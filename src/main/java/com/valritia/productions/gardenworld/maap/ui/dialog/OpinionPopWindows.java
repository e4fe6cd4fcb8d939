/*
 * Popup that collects a typed reason and passes it to a listener when confirmed. It is 80% of the
 * screen width by half its height. Confirming with an empty field shows a short prompt toast and
 * keeps the window open, while the cancel button just closes it.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

/**
 * 意见  pop
 */
public class OpinionPopWindows extends PopupWindow{
    private View view;
    private Context context;
    private int mWidth,mHeight;
    private OpinionPopWindowsListener listener;
    private EditText opinion;
    private Button ok,no;
    /**
     * context is kept for the toast shown on empty input.
     */
    public OpinionPopWindows(Context context){
        this.context = context;
        initPopWindows(context);
    }
    public void initPopWindows(Context context){
        view = LayoutInflater.from(context).inflate(R.layout.item_ppinionpopwindows,null);
        setContentView(view);
        getHeightAndWidth(context);
        setWidth(mWidth);
        setHeight(mHeight);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        initView();
        initEvent();
    }

    public void getHeightAndWidth(Context context){

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Truncated; a 1080 by 1920 screen gives 864 wide by 960 high.
        mHeight =(int)(outMetrics.heightPixels*.5);
        mWidth = (int)(outMetrics.widthPixels*0.8);
    }
    public void initView(){
        opinion = view.findViewById(R.id.opion);
        ok = view.findViewById(R.id.ok);
        no =view.findViewById(R.id.no);
    }
    /**
     * Both handlers read views found by initView, which must run first.
     */
    public void initEvent(){
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text longer than zero passes, including text made only of spaces, and it is
                // handed on untrimmed.
                if (opinion.getText().toString().length() > 0) {
                    // The listener is called before dismiss, so the window is still showing during
                    // the callback; it must be set through setOpinionListener before the first
                    // confirm.
                    listener.buttonClick(opinion.getText().toString());
                    OpinionPopWindows.this.dismiss();
                }else{
                    CommonTools.showShortToast(context, "请输入退回原因");
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpinionPopWindows.this.dismiss();
            }
        });

    }
    public interface OpinionPopWindowsListener{
        void buttonClick(String str);
    }
    public void setOpinionListener(OpinionPopWindowsListener Listener){
        this.listener = Listener;
    }
}

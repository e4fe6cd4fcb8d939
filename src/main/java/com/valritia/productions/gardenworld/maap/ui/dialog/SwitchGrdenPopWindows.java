/*
 * Popup that lists garden entries by name and forwards taps to a listener. A private BaseAdapter
 * draws the list, inflating a one-text row per entry and recycling rows through a holder kept as
 * the tag. A row tap does not dismiss the window, so the listener decides when to close it. An
 * outside touch does close it.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.SwitchGrdenPopInfo;

import java.util.List;

/**
 * 切换花园 Pop
 */
public class SwitchGrdenPopWindows extends PopupWindow {
    /**
     * context and data are assigned first because initEvent builds the adapter from data, and the
     * adapter inflates rows with context.
     */
    public SwitchGrdenPopWindows(Context context,List<SwitchGrdenPopInfo> data) {
        this.context = context;
        this.data = data;
        initPopWindows(context);
    }

    private Context context;
    private int mWidth,mHeight;
    private View view;
    private ListView listview;
    private SwitchGrdenPopWindowsListener listener;
    private List<SwitchGrdenPopInfo> data;
    public void initPopWindows(Context context){
        getHeightAndWidth(context);
        view = LayoutInflater.from(context).inflate(R.layout.item_switchgrdenwindows,null);

        setContentView(view);
        setHeight(mHeight);
        setWidth(mWidth);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    SwitchGrdenPopWindows.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        initView();
        initEvent();
    }
    public void initView(){
        listview = view.findViewById(R.id.listview);
    }
    public void initEvent(){
        // An empty list shows no rows, while a null list throws once the ListView calls getCount.
        listview.setAdapter(new MyAdapter(data));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row's index into data, and id equals position because
                // getItemId returns it.
                listener.ListviewItemClickListener(parent, view, position, id);
            }
        });
    }
    private void getHeightAndWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = (int)(outMetrics.widthPixels * 0.8) ;
        // Truncated; a 1080 by 1920 screen gives 864 wide by 960 high.
        mHeight =(int)(outMetrics.heightPixels * 0.5);
    }
    private class MyAdapter extends BaseAdapter {
        private List<SwitchGrdenPopInfo> gardens;
        public MyAdapter(List<SwitchGrdenPopInfo> data){
            this.gardens = data;
        }
        @Override
        public int getCount() {
            return gardens.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they are not stable if the list's order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                // The row is inflated with no parent, so layout parameters on the row's root are
                // dropped and the ListView supplies its own.
                convertView =LayoutInflater.from(context).inflate(R.layout.activity_switchgrdenwindows,null);
                holder = new ViewHolder();
                holder.textview = convertView.findViewById(R.id.graden_name);
                convertView.setTag(holder);
            }else{
                // A recycled row already carries its holder, so only the name text is rewritten
                // below.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textview.setText(gardens.get(position).getNkName());
            return convertView;
        }
    }
    /**
     * Caches the single name TextView of a row.
     */
    private class ViewHolder{
        public TextView textview;
    }
    public interface SwitchGrdenPopWindowsListener{
        void ListviewItemClickListener(AdapterView<?> parent, View view,
                                         int position, long id);
    }
    /**
     * listener starts null, so this must be called before a row is tapped.
     */
    public void setListviewItemClickListener(SwitchGrdenPopWindowsListener Listener){
        this.listener = Listener;
    }
}

/*
 * Hosts two top-level fragments in one container, switches between them from a radio group, and
 * makes the back key need two presses within two seconds before the task goes to the background.
 * Each fragment is created on first use and kept afterwards. A switch hides the visible fragment
 * and then adds or shows the target, so within this class each fragment is added to the manager at
 * most once and keeps its state while hidden. currentFragment is the shared record of what is
 * visible, and every switch goes through addOrShowFragment, which updates it after committing.
 */
package com.valritia.productions.gardenworld.maap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maap.ui.fragment.ResourceFragment;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

public class MainActivity extends BaseActivity {

    /**
     * Starts as a blank Fragment that is never added, so the first switch has a non-null fragment
     * to hide and to compare against.
     */
    private Fragment currentFragment = new Fragment();

    /**
     * Null until its tab is first used; the same instance is reused afterwards, which is what lets
     * isAdded pick show over add.
     */
    private Fragment fairylandFragment;
    private Fragment resourceFragment;


    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        AppManager.getInstance().setMainActivity(this);
        // 默认加载FairylandFragment
        if (fairylandFragment == null) {
            fairylandFragment = new FairylandFragment();
        }
        // At startup currentFragment is still the blank one, so the identity check passes and
        // fairylandFragment is added to the container.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        addOrShowFragment(transaction, fairylandFragment);

        final RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb0 and rb1 are handled; any other checked id changes nothing.
                if (checkedId == R.id.rb0) {
                    if (fairylandFragment == null) {
                        fairylandFragment = new FairylandFragment();
                    }
                    // A fresh transaction is needed on every switch because addOrShowFragment
                    // commits it, and a FragmentTransaction can be committed only once.
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    addOrShowFragment(transaction, fairylandFragment);
                } else if (checkedId == R.id.rb1) {
                    if (resourceFragment == null) {
                        resourceFragment = new ResourceFragment();
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    addOrShowFragment(transaction, resourceFragment);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Hides the visible fragment and adds or shows the given one in a single commit. For example,
     * rb1 then rb0: resourceFragment is added while fairylandFragment is hidden, then
     * resourceFragment is hidden and fairylandFragment is shown again because it is already added.
     */
    private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
        // Reselecting the visible fragment returns before commit, so the caller's transaction is
        // simply dropped.
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            transaction.hide(currentFragment)
                    .add(R.id.fl_content, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        // Updated only after the commit, so the next call hides the fragment that was just made
        // visible.
        currentFragment = fragment;
    }

    public static class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }


    /**
     * Time of the last press that showed the toast, in milliseconds; starting at 0 makes the first
     * press always count as a first press.
     */
    private long firstTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // A gap of more than 2000 ms starts over. Example: a press at 10000 sets firstTime
                // to 10000. A press at 11500 gives 1500 and moves the task back. firstTime is not
                // reset then, so a press at 12000 gives exactly 2000, which is not greater, and
                // also moves the task back.
                if(secondTime - firstTime > 2000){
                    CommonTools.showShortToast(this, "再按一次退出程序");
                    firstTime = secondTime;
                    isIntercept = true;
                }else {
                    // 直接退出，而不杀死进程
                    moveTaskToBack(false); // 关键代码，隐藏当前的Activity,从而仿造返回键的功能
                    isIntercept = true;
                }
                break;
        }
        // Keys this method did not consume fall through to the default key-down handling.
        if (!isIntercept)
        {
            // Only keys this method did not consume reach the default handling; the back key
            // always returns true here.
            isIntercept = super.onKeyDown(keyCode,event); // 将消息传给父类处理
        }
        return isIntercept;
    }
}

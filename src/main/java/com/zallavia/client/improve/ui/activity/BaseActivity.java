/*
 * Base for screens that share a fixed startup sequence: onCreate calls initData, then the
 * subclass's initView, then tints the status bar if enabled. It also installs a toolbar into the
 * action bar when setContentView runs. It keeps the resumed instance in a static field.
 */
package com.zallavia.client.improve.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.zallavia.client.R;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.util.StatusBarTinter;

//BaseActivity只做三件事情：
//1，初始化时通知子类初始化数据和ui
//2，设置状态栏
//3，设置不同的状态栏颜色
public abstract class BaseActivity extends BaseBackActvity {

    protected Toolbar toolbar;

    /**
     * Holds the simple name of the runtime subclass, not of BaseActivity.
     */
    protected final String tag=getClass().getSimpleName();
    /**
     * Set in onResume and cleared in onPause, so it is null whenever the last tracked screen has
     * paused.
     */
    public static BaseActivity currentActivity;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only a toolbar assigned before setContentView is called gets installed; assigning the
        // field later has no effect here.
        if (toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity=this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity=null;
    }

    private void initialize(){
        initData();
        initView();
        // Off by default; a subclass must override isStatusBarEnabled to return true.
        if (isStatusBarEnabled()){
            applyStatusBarColor(this);
        }
    }

    protected void initData(){

    }

    //由具体的子类来实现。
    protected abstract void initView();

    private void applyStatusBarColor(Activity activity){
        // Acts only below API 21. On API 19 and 20 the status bar is first made translucent and
        // then tinted; below 19 it is only tinted; from 21 on nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                setTranslucentStatus(activity,true);
            }
            StatusBarTinter tint=new StatusBarTinter(activity);
            tint.setStatusBarTintEnabled(true);
            tint.setStatusBarTintResource(getStatusBarColor());
        }
    }

    protected void setTranslucentStatus(Activity activity,boolean on){
        Window window=activity.getWindow();
        WindowManager.LayoutParams winParams=window.getAttributes();
        final int bits= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on){
            winParams.flags|=bits;
        }else {
            winParams.flags&=~bits;
        }
        window.setAttributes(winParams);
    }

    protected boolean isStatusBarEnabled(){
        return false;
    }

    protected int getStatusBarColor(){
        return R.color.themecolor;
    }
}

/*
 * Shows toasts with a custom layout through one shared instance, placed at the bottom and raised
 * by one sixth of the display height. A long message uses the standard long duration. A short one
 * is shown by a timer that calls show every three seconds from the start. A second timer cancels
 * the toast and both timers after one second.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHelper {

    private Context context;
    private static ToastHelper instance;
    private TextView messageView;

    public static ToastHelper getInstance(Context context){
        if (instance==null){
            instance=new ToastHelper(context);
        }
        return instance;
    }

    private ToastHelper(Context context) {
        // Keeps the application context so the shared instance holds no activity.
        this.context=context.getApplicationContext();
    }
    /**
     * Each call replaces the stored context, so the singleton always uses the most recent caller's
     * application context.
     */
    public void showLong(Context context,String message){
        this.context=context.getApplicationContext();
        showToast(true,message);
    }
    public void showShort(Context context,String message){
        this.context=context.getApplicationContext();
        showToast(false,message);
    }
    private void showToast(boolean isLong,String message){
        View v= LayoutInflater.from(context).inflate(R.layout.yp_toast,null);
        messageView= (TextView) v.findViewById(R.id.tv_message);
        messageView.setText(message);
        Toast toast=new Toast(context);
        // For example, on a 1920-pixel-high display the toast sits 320 pixels above the bottom
        // edge.
        toast.setGravity(Gravity.BOTTOM, 0, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 6);
        toast.setView(v);
        if (isLong){
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            scheduleToast(toast, 1000);
        }
    }
    private void scheduleToast(final Toast toast,int cancelTime_ayMillis){
        final Timer toastCountTimer=new Timer();
        final Timer hideTimer=new Timer();
        // With the one-second cancel, the three-second repeat fires only once, at time zero,
        // before the hide timer stops it.
        toastCountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        },0,3000);
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                toastCountTimer.cancel();
                hideTimer.cancel();
            }
        },cancelTime_ayMillis);

    }


}

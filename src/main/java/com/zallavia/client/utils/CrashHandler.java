/*
 * Installs a process-wide uncaught-exception handler that, on a crash, prints the stack trace,
 * shows a toast from a helper thread, schedules a relaunch through AlarmManager and ends the
 * process. The single instance must get its context and restart PendingIntent through init before
 * any crash, because the crash path reads both. The handler found at install time is kept, and
 * control passes to it only when the throwable is null.
 */
package com.zallavia.client.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.zallavia.client.application.Myapplication;

/**
 * @ClassName: CrashHandler
 * @Description: UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /**
     * Eagerly created; the private constructor keeps this the only instance.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //context对象
    private Context context;
    //重启intent
    private PendingIntent restartIntent;

    //保证只有一个CrashHandler实例
    private CrashHandler() {
    }

    /**
     * @return CrashHandler 显示获取单例
     * @Title: getInstance
     * @Description: 获取CrashHandler实例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    //初始化CrashHandler,设置一些值
    public void init(Context appContext, PendingIntent restartIntent) {
        this.context = appContext;
        this.restartIntent = restartIntent;
        Thread.UncaughtExceptionHandler appExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Returning when this handler is already installed keeps defaultHandler from pointing at
        // itself, which would make a crash delegate to itself without end.
        if (appExceptionHandler == this) {
            return;
        }
        this.defaultHandler = appExceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //Crash回调方法.
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The trace is printed and the toast started, then the app is restarted. Only when
        // handleException returns false and a previous handler exists does that handler take over.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {//退出程序
            restartApp();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    //自定义错误处理,打印异常并弹出提示
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        ex.printStackTrace();
        // Toast.makeText needs a Looper on the calling thread, so this helper thread prepares its
        // own Looper and loops, letting the toast show while the crashing thread goes on to shut
        // down.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "应用异常；正准备重启!", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * @Description:重启当前应用
     */
    private void restartApp() {
        try {
            // The one-second pause gives the toast thread time to run before the process ends; an
            // interrupt only cuts the wait short.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        AlarmManager am = (AlarmManager) Myapplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires restartIntent two seconds from now, after this process has been
        // killed, so the app starts again in a new process.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
        // 重启过程中,强制关闭本应用
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}

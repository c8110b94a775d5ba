/*
 * Logger backed by android.util.Log that filters each message by a minimum level and by the debug
 * setting of LinkedMeConfig. Every convenience overload funnels into the four-argument form for
 * its level. Omitted arguments are filled with LinkedMe.TAG and a null throwable, and that
 * four-argument form asks isLoggable before writing. print skips the filter when forcePrint is
 * true. A logger built from a level alone has no config, so only forced print calls produce
 * output.
 */
package com.microquation.linkedme.android.logging;

import android.content.Context;
import android.util.Log;

import com.microquation.linkedme.android.LinkedMe;
import com.microquation.linkedme.android.core.LinkedMeConfig;

/**
 * Logger实现类
 */
public class AndroidLogger implements Logger {

    /**
     * Default tag used by the overloads that take no tag argument.
     */
    private static final String tag = LinkedMe.TAG; // TAG值

    // Log等级
    private int level;

    // LinkedMe配置
    private LinkedMeConfig config;

    /**
     * 构造函数
     * @param level logLevel日志等级
     */
    public AndroidLogger(int level) {
        // config stays null on this path, so isLoggable returns false for every level and only
        // forced print calls write anything.
        this.level = level;
    }

    /**
     * 构造函数
     * @param appContext app的上下文
     */
    public AndroidLogger(Context appContext) {
        // Starts at INFO, so verbose and debug output stays hidden until setLevel lowers the
        // level.
        this(Log.INFO);
        this.config = LinkedMeConfig.getInstance(appContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLevel() {
        return level;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLevel(int level) {
        // No range check is made. A value above ERROR (6) silences the verbose through error
        // methods, though print can still pass a higher level.
        this.level = level;
    }

    /**
     * 打印日志，将level等级的日志message打印出来
     * {@inheritDoc}
     */
    @Override
    public void print(int level, String tag, String message, Throwable t) {
        print(level, tag, message, t, false);
    }

    /**
     * 打印日志，将level等级的日志message打印出来
     * {@inheritDoc}
     */
    @Override
    public void print(int level, String tag, String message, Throwable t, boolean forcePrint) {
        // When a throwable is given, its stack trace string is appended after a newline, so the
        // message and the trace form one log entry.
        if (forcePrint || isLoggable(level)) {
            Log.println(level, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }

    /**
     * 以VERBOSE等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void verbose(String message) {
        verbose(tag, message);
    }

    /**
     * 以VERBOSE等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    /**
     * 以VERBOSE等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void verbose(String message, Throwable throwable) {
        verbose(tag, message, throwable);
    }

    /**
     * 以VERBOSE等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void verbose(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, message, throwable);
        }
    }

    /**
     * 以DEBUG等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void debug(String message) {
        debug(tag, message);
    }

    /**
     * 以DEBUG等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    /**
     * 以DEBUG等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void debug(String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    /**
     * 以DEBUG等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void debug(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * 以INFO等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void info(String message) {
        info(tag, message);
    }

    /**
     * 以INFO等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void info(String tag, String message) {
        info(tag, message, null);
    }

    /**
     * 以INFO等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void info(String message, Throwable throwable) {
        info(tag, message, throwable);
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message, throwable);
        }
    }

    @Override
    public void warn(String message) {
        warn(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        warn(tag, message, null);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    @Override
    public void warn(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message, throwable);
        }
    }

    /**
     * 以ERROR等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void error(String message) {
        error(tag, message);
    }

    /**
     * 以ERROR等级打印日志
     * {@inheritDoc}
     */
    @Override
    public void error(String tag, String message) {
        error(tag, message, null);
    }

    /**
     * 以ERROR等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void error(String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * 以ERROR等级打印日志和异常堆栈
     * {@inheritDoc}
     */
    @Override
    public void error(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * 是否打印该等级的日志
     * @param level 日志等级
     * @return true 打印，false不打印
     */
    @Override
    public boolean isLoggable(int level) {
        // A message passes only if its level is at or above the configured one and the config
        // exists with debug on. With level INFO (4), DEBUG (3) is dropped and WARN (5) is kept.
        return (this.level <= level && config != null && config.isDebug());
    }
}

/*
 * Stand-in for the LinkedME SDK's com.microquation.linkedme.android.logging.Logger, which is not
 * in the tree and no registry serves. The logging interface that the app's logging.AndroidLogger
 * implements.
 */
package com.microquation.linkedme.android.logging;

public interface Logger {
    boolean isLoggable(int level);

    int getLevel();

    void setLevel(int level);

    void print(int level, String tag, String message, Throwable t);

    void print(int level, String tag, String message, Throwable t, boolean forcePrint);

    void verbose(String message);

    void verbose(String tag, String message);

    void verbose(String tag, String message, Throwable t);

    void verbose(String message, Throwable t);

    void debug(String message);

    void debug(String tag, String message);

    void debug(String tag, String message, Throwable t);

    void debug(String message, Throwable t);

    void info(String message);

    void info(String tag, String message);

    void info(String tag, String message, Throwable t);

    void info(String message, Throwable t);

    void warn(String message);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable t);

    void warn(String message, Throwable t);

    void error(String message);

    void error(String tag, String message);

    void error(String tag, String message, Throwable t);

    void error(String message, Throwable t);
}

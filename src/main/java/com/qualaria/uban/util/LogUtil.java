package com.qualaria.uban.util;

/**
 * Logging helper. In this build every logging call is a no-op;
 * buildMessage prefixes a message with the calling class and method.
 */
public class LogUtil {
    private static final String TAG = "Uban";

    public static void v(String msg) {
    }

    public static void v(String msg, Throwable thr) {
    }

    public static void d(String msg) {
    }

    public static void d(String msg, Throwable thr) {
    }

    public static void i(String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void i(String msg, Throwable thr) {
    }

    public static void e(String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String msg, Throwable thr) {
    }

    public static void w(Throwable thr) {
    }

    public static void e(String msg, Throwable thr) {
    }

    /**
     * Builds a log message that points to the log call.
     *
     * @param msg 打印的日志内容
     * @return String
     */
    protected static String buildMessage(String msg) {
        // Index 0 is buildMessage and index 1 is the method that called it, so index 2 is that
        // method's caller. This assumes exactly one wrapper between the caller and here, and a
        // shallower stack would throw.
        StackTraceElement caller = new Throwable().fillInStackTrace()
                .getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName()
                + "(): " + msg;
    }
}

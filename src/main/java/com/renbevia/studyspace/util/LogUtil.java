package com.renbevia.studyspace.util;

public class LogUtil {

    // E/I 级别日志不输出
    public static void E(String tag, String msg) {
    }

    public static void E(Throwable e) {
    }

    public static void E(String tag, Throwable e) {
    }

    /**
     * Unlike E and I, F output is written through CommUtil.writeStr.
     */
    public static void F(String tag, String msg) {
        CommUtil.writeStr(tag, msg);
    }

    public static void F(String tag, Throwable e) {
        CommUtil.writeStr(tag, CommUtil.getThrowableDetailMsg(e));
    }

    public static void I(String tag, String msg) {
    }

}

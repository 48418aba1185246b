/*
 * Builds paths for chat images and audio, cache, APK and log files under the app's files root.
 * Each call first creates the target folder, so the caller can write to the path at once.
 */
package com.renbevia.studyspace;

import java.io.File;

/**
 * Paths relative to App.getMyDir(); each builder makes its folder there first.
 */
public class FileStorage {
    private static final String HIST_DIR = "chathist";
    private static final String LOG_DIR = "log";

    public static String getHistDirName() {
        return HIST_DIR;
    }

    public static String getLogDirName() {
        return LOG_DIR;
    }

    public static String buildChatImgPath(String name) {
        return build(HIST_DIR + "/image", name);
    }

    public static String buildChatAudioPath(String name) {
        return build(HIST_DIR + "/audio", name);
    }

    public static String buildCachePath(String name) {
        return build("cache", name);
    }

    public static String buildApkPath(String md5) {
        return build("apk", md5 + ".apk");
    }

    public static String buildLogPath(String name) {
        return build(LOG_DIR, name);
    }

    /**
     * The path returned is relative, dirName/name, not absolute: buildLogPath("a.txt") gives
     * "log/a.txt". mkdirs returns false when the folder already exists, and its result is not
     * checked.
     */
    private static String build(String dirName, String name) {
        new File(App.get().getMyDir(), dirName).mkdirs();
        return dirName + "/" + name;
    }
}

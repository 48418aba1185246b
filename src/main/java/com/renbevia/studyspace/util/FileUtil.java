/*
 * Static helpers that move data between byte arrays, UTF-8 strings, input streams and files, turn
 * a File into a shareable Uri, and find the newest entry in the app's log directory. The
 * stream-based methods catch IOException, hand it to LogUtil.E and return normally, so a failure
 * shows only as a null result or an incomplete file. The string methods are thin UTF-8 wrappers
 * over the byte methods.
 */
package com.renbevia.studyspace.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.zconst.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 文件工具类
 */
public class FileUtil {


    /**
     * @param bytes bytes
     * @param file  file
     */
    public static void bytes2File(byte[] bytes, File file) {
        // FileOutputStream creates or truncates the file; an IOException is only logged, so the
        // caller gets no signal and may be left with an empty or partial file.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            LogUtil.E(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable throwable) {
                    LogUtil.E(throwable);
                }
            }
        }
    }


    /**
     * @param file file
     * @return byte[]
     */
    public static byte[] file2bytes(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized from available() when the stream opens; an empty file gives a
            // zero-length array rather than null.
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            return bytes;
        } catch (IOException e) {
            LogUtil.E(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable throwable) {
                    LogUtil.E(throwable);
                }
            }
        }
        // Reached only after an IOException, including a missing file, so null here means failure.
        return null;
    }


    /**
     * @param str  str
     * @param file file
     */
    public static void string2File(String str, File file) {
        bytes2File(str.getBytes(StandardCharsets.UTF_8), file);
    }


    /**
     * @param file file
     * @return str
     */
    public static String file2String(File file) {
        byte[] bytes = file2bytes(file);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }


    /**
     * @param is   is
     * @param file file
     */
    public static void inputStream2File(InputStream is, File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read returns -1, writing exactly len bytes each
            // pass so a short final chunk is not padded.
            while ((len = is.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtil.E(e);
        } finally {
            // 关闭失败时忽略
            try {
                if (os != null) {
                    os.close();
                }
                // The caller's input stream is closed as well, so it cannot be reused after this
                // call.
                is.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * @param file file
     * @return uri
     */
    public static Uri getUriFromFile(File file) {
        // When VerUtil.isOverAndroid7_N holds, FileProvider builds a content Uri, which needs
        // Const.FILE_PROVIDER_AUTHORITY declared as a provider and the file inside its configured
        // paths; otherwise a plain file Uri is returned.
        if (VerUtil.isOverAndroid7_N()) {
            return FileProvider.getUriForFile(App.get(), Const.FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }


    /**
     * @return Map
     */
    public static Map<Long, File> getLatestLogFile() {
        // time starts at 0 and the comparison is strict, so a file reporting lastModified 0 is
        // never chosen and on a tie the file listed first wins.
        long time = 0;
        File target = null;
        File logDir = new File(App.get().getMyDir(), FileStorage.getLogDirName());
        if (logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    long lastMod = file.lastModified();
                    if (lastMod > time) {
                        target = file;
                        time = lastMod;
                    }
                }
            }
        }
        // The single entry pairs the newest timestamp with its file; with no directory or no files
        // it is {0: null}, and for files modified at 100 and 250 it is {250: the second file}.
        Map<Long, File> map = new HashMap<>();
        map.put(time, target);
        return map;
    }


}

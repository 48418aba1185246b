/*
 * Shrinks images with Luban, skipping files up to IGNORE_BY KB, and repeats compression until the
 * result is at most MAX_SIZE KB. The target-directory variant also makes sure the returned file
 * always lies in that directory, copying originals that Luban left uncompressed. Both paths log
 * any failure and return null.
 */
package com.renbevia.studyspace.util;

import com.renbevia.studyspace.App;

import java.io.File;
import java.util.UUID;

import top.zibin.luban.Luban;

public class LubanUtil {

    // luban压缩核心
    // ignoreBy: 不压缩的阈值，单位为K
    // targetDir: 压缩后的文件保存的地方

    private static final int MAX_SIZE = 150;
    /**
     * Sizes are in KB. A result longer than MAX_SIZE * 1024 = 153600 bytes is compressed again.
     * Files up to IGNORE_BY are left uncompressed.
     */
    private static final int IGNORE_BY = 20;

    public static File compress(File imgfile) {
        return compress(imgfile.getAbsolutePath());
    }

    public static File compressTargetRelPath(File imgfile, File targetDir) {
        return compressTargetRelPath(imgfile.getAbsolutePath(), targetDir.getAbsolutePath());
    }

    public static File compressTargetRelPath(String imgfileAbsPath, String targetDirAbsPath) {
        try {
            // Example: a 600 KB photo compressed to 200 KB still exceeds the limit, so the 200 KB
            // output is fed back in, again with targetDirAbsPath, until it is small enough.
            File file = Luban.with(App.get()).setTargetDir(targetDirAbsPath).ignoreBy(IGNORE_BY).get(imgfileAbsPath);
            // 小于IGNORE_BY的原图不压缩，原样复制到目标目录
            if (!new File(targetDirAbsPath).equals(file.getParentFile())) {
                // Luban returned a file outside the target directory, so the source bytes are
                // copied there under a random UUID prefix, which keeps names from colliding with
                // earlier copies.
                file = new File(targetDirAbsPath, UUID.randomUUID() + "_" + file.getName());
                FileUtil.bytes2File(FileUtil.file2bytes(new File(imgfileAbsPath)), file);
            }

            // 判断是否大于MAX_SIZE
            if (file.length() > MAX_SIZE * 1024) {
                // 递归调用
                file = compressTargetRelPath(file.getAbsolutePath(), targetDirAbsPath);
            }

            return file;
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    public static File compress(String imgfileAbsPath) {
        try {
            // No target directory is set, so the output location is chosen by Luban.
            File file = Luban.with(App.get()).ignoreBy(IGNORE_BY).get(imgfileAbsPath);

            // 判断是否大于MAX_SIZE
            if (file.length() > MAX_SIZE * 1024) {
                // 递归调用
                file = compress(file.getAbsolutePath());
            }
            return file;
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }
}

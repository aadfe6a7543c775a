/*
 * Reads and writes whole files as strings, and reports the external storage root. Failures are
 * printed rather than thrown. A failed read returns an empty or partial string, and a failed write
 * gives no signal.
 */
package com.mj.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static String readFile(String path) {
        return readFile(new File(path));
    }

    /**
     * 读取文件内容
     *
     * @param file file
     * @return content
     */
    public static String readFile(File file) {
        // A missing file returns an empty string, the same as an empty file, so callers cannot
        // tell the two apart.
        String content = "";
        if (!file.exists()) {
            return content;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            StringBuilder builder = new StringBuilder("");
            byte[] buffer = new byte[1024];
            int len = 0;
            // The loop ends when read returns -1 at end of file; the condition > 0 would also stop
            // on a zero-length read.
            while ((len = in.read(buffer)) > 0) {
                builder.append(new String(buffer, 0, len));
            }
            content = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 存放信息到文件
     *
     * @param path    路径
     * @param content 内容
     */
    public static void saveInfoInFile(String path, String content) {
        saveInfoInFile(new File(path), content);
    }

    /**
     * 存放信息到文件
     *
     * @param file    文件
     * @param content 内容
     */
    public static void saveInfoInFile(File file, String content) {
        try {
            // createNewFile creates the file only when it is absent; FileOutputStream then
            // truncates an existing file, so content replaces the old data rather than appending.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(content.getBytes());
            } finally {
                // Closed in finally so the stream is released even when the write throws; both
                // errors reach the outer catch.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getExternalStoragePath() {
        String sdcardPath = "";
        String state = Environment.getExternalStorageState();
        // Returns an empty string unless storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY
        // also gives an empty string.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }
}

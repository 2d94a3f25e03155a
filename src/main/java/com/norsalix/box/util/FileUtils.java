/*
 * File helpers built on java.io that return booleans or null instead of throwing. Failures are
 * printed to the stack trace. Writers first create any missing parent directories and the file
 * itself through ensureFile. Readers return null for a missing file. Every opened stream is closed
 * in a finally block through IoUtils.close.
 */
package com.norsalix.box.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileUtils {

    /**
     * readString joins lines with this platform separator, so the file's own line endings are not
     * kept.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Chunk size for the copy loops in writeStream and readBytes.
     */
    private static int BUFFER_SIZE = 8192;

    /**
     * 是否存在
     *
     * @param file 文件
     * @return {@code true} 是的, {@code false} 不
     */
    public static boolean fileExists(final File file) {
        return file != null && file.exists();
    }

    /**
     * 保证文件是存在的
     *
     * @param file 文件
     * @return {@code true} 是的, {@code false} 不
     */
    public static boolean ensureFile(final File file) {
        if (file == null) return false;
        if (file.exists()) {
            // An existing path counts only if it is a regular file, so a directory of that name
            // gives false.
            return file.isFile();
        }
        // mkdirs creates every missing ancestor. A path with no parent gives null here and so
        // returns false.
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile gives false if another process creates the file between the exists
            // check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保证目录的存在
     *
     * @param dir 目录
     * @return {@code true} 是的, {@code false} 不
     */
    public static boolean ensureDirectory(final File dir) {
        if (dir == null) return false;
        // mkdirs gives false if creation fails, and also if another process created the directory
        // first.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing file counts as deleted.
     */
    public static boolean delete(final File file) {
        if (file == null) return false;
        // listFiles gives null for a plain file or a missing path, so only directories recurse.
        // Children are removed first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top-level result is returned. A child that cannot be deleted shows up here
        // because its parent directory is then not empty.
        return !file.exists() || file.delete();
    }

    /**
     * 字符串是否为null、空字符串或只含空白字符
     * <p>
     * 注: 字符串"null"会返回false
     */
    private static boolean isBlank(String str) {
        if (str == null)
            return true;
        int len;
        if ((len = str.length()) <= 0)
            return true;
        int numSpace = 0;
        for (int i = 0; i < len; i++) {
            if (Character.isWhitespace(str.charAt(i))) { // 空格，\t \r \n
                numSpace++;
            }
        }
        return numSpace == len;
    }

    /**
     * 写入文件
     *
     * @param file        文件
     * @param inputStream 输入流
     * @return {@code true} 成功, {@code false} 失败
     */
    public static boolean writeStream(final File file, final InputStream inputStream) {
        return writeStream(file, inputStream, false);
    }

    /**
     * 写文件
     *
     * @param file        文件
     * @param inputStream 输入流
     * @param append      追加到文件的结尾
     * @return {@code true} 成功, {@code false} 失败
     */
    public static boolean writeStream(final File file, final InputStream inputStream, final boolean append) {
        // The null checks run before any stream is opened. ensureFile may already have created an
        // empty file by the time the null stream is detected.
        if (!ensureFile(file) || inputStream == null) return false;
        BufferedOutputStream bos = null;
        try {
            // With append false, FileOutputStream truncates an existing file.
            bos = new BufferedOutputStream(new FileOutputStream(file, append));
            byte data[] = new byte[BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                bos.write(data, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The input stream is closed here too, so callers must not reuse it.
            IoUtils.close(inputStream, bos);
        }
    }

    public static boolean writeString(final File file, final String content) {
        return writeString(file, content, false);
    }

    /**
     * 写文件
     *
     * @param file     文件
     * @param content  写入的内容
     * @param isAppend 是否追加到文件结尾
     * @return {@code true} 成功 {@code false} 失败
     */
    public static boolean writeString(final File file, final String content, final boolean isAppend) {
        // A null content returns false before anything is created, while an empty string produces
        // an empty file.
        if (file == null || content == null) return false;
        if (!ensureFile(file)) return false;
        BufferedWriter bw = null;
        try {
            // FileWriter uses the platform default charset.
            bw = new BufferedWriter(new FileWriter(file, isAppend));
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(bw);
        }
    }

    public static byte[] readBytes(final File file) {
        // An empty file gives an empty array. Null means the file is missing or could not be read.
        if (!fileExists(file)) return null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = fis.read(buf, 0, BUFFER_SIZE)) != -1) {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(fis, baos);
        }
        return null;
    }

    public static String readString(final File file) {
        // A null charset fails isBlank and falls back to the platform default decoding.
        return readString(file, null);
    }

    /**
     * 读取文件
     *
     * @param file    文件
     * @param charset 读取字符集
     * @return 字符串
     */
    public static String readString(final File file, final String charset) {
        if (!fileExists(file)) return null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (!isBlank(charset)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            }
            String line;
            // Separators go only between lines. "a\nb\n" becomes "a" + separator + "b", and an
            // empty file gives "".
            if ((line = reader.readLine()) != null) {
                sb.append(line);
                while ((line = reader.readLine()) != null) {
                    sb.append(LINE_SEPARATOR).append(line);
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.close(reader);
        }
    }
}

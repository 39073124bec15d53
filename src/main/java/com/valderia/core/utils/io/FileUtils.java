package com.valderia.core.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File reading, writing and deleting.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates the parent folders of filePath. True when they exist afterwards.
     */
    public static boolean makeDirs(String filePath) {
        if (filePath == null) {
            return false;
        }
        File folder = new File(filePath).getParentFile();
        if (folder == null) {
            return false;
        }
        return folder.exists() && folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at path.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static String readFileAsString(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            return readFileAsString(in);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open for the caller.
     */
    public static String readFileAsString(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    /**
     * Writes text as UTF-8. The stream is flushed and left open for the caller.
     */
    public static void writeStringToFile(OutputStream out, String content) throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] readFile2BytesByStream(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}

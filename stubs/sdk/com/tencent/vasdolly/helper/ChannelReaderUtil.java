package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for VasDolly's ChannelReaderUtil, reading only its V1 scheme: the channel sits at the
 * end of the APK's ZIP comment as [channel bytes][2-byte little-endian length]["ltlovezh"].
 * Null when the APK carries none.
 */
public class ChannelReaderUtil {
    private static final byte[] MAGIC = "ltlovezh".getBytes();

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long end = file.length();
            if (end < MAGIC.length + 2) {
                return null;
            }
            byte[] magic = new byte[MAGIC.length];
            file.seek(end - MAGIC.length);
            file.readFully(magic);
            if (!java.util.Arrays.equals(magic, MAGIC)) {
                return null;
            }
            file.seek(end - MAGIC.length - 2);
            int length = file.read() | (file.read() << 8);
            if (length <= 0 || end < MAGIC.length + 2 + length) {
                return null;
            }
            byte[] channel = new byte[length];
            file.seek(end - MAGIC.length - 2 - length);
            file.readFully(channel);
            return new String(channel, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}

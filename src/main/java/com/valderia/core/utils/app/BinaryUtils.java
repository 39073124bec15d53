/*
 * Converts between byte arrays and longs in little-endian order, which the APK reader in this
 * package uses to decode ZIP and signing-block fields. It also copies files through NIO channels.
 */
package com.valderia.core.utils.app;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Binary 相关操作
 */
public class BinaryUtils {
    private BinaryUtils() {
    }

    /**
     * 字节数组转换为长整型
     * <br/>  小端模式，低位在前
     * @param b byte array
     */
    public static long byteArrayToLong(byte[] b) {
            final int BYTE_BITS = 8;
            long sum = 0;
            // Byte i is masked to 0..255 and shifted by 8*i, so the first byte is the lowest:
            // bytes 50 4B 05 06 give 0x06054B50.
            for (int i = 0; i < b.length; i++) {
                sum += (long) (b[i] & 0xFF) << (BYTE_BITS * i);
            }
        return sum;
    }

    /**
     * 长整型转换为字节数组（array capacity should be <= 8）
     * @param a long value
     * @param b byte array
     */
    public static void longToByteArray(final long a, final byte[] b) {
            final int BYTE_BITS = 8;
            // The array length decides how many low bytes are written, so a 4-byte array keeps
            // only the low 32 bits.
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (a >> (i * BYTE_BITS) & 0xFF);
            }
    }


    /**
     * Returns false instead of throwing when either path cannot be opened or a transfer fails.
     */
    public static boolean copyFile(String fromApkPath, String toApkPath){
        try (FileInputStream is = new FileInputStream(fromApkPath);
             FileOutputStream os = new FileOutputStream(toApkPath)) {
            FileChannel in_C = is.getChannel();
            FileChannel out_C = os.getChannel();
            // One 16 KiB buffer is reused: flip exposes the bytes just read for writing, and clear
            // readies it for the next read.
            ByteBuffer out = ByteBuffer.allocateDirect(16 * 1024);
            while (in_C.read(out) != -1) { // 使用再把数据放过来
                ((Buffer) out).flip();
                out_C.write(out);
                ((Buffer) out).clear();
            }
            in_C.close();
            out_C.close();
            is.close();
            out_C.close();
            return true;
        }catch (Exception e){
            return false;
        }
    }

}

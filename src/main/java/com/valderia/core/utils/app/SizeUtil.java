/*
 * Turns a byte count into a kilobyte string with two decimals.
 */
package com.valderia.core.utils.app;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.Locale;

public class SizeUtil {

    private final static int gigabyteSize = 1024 * 1024* 1024;
    private final static  int megabyteSize = 1024 * 1024;
    private final static int kilobyteSize = 1024;

    /**
     * 将字节转换成KB（最小是KB）
     */
    public static String bytes2kb(long bs) {
        // At least 1 KB, the whole kilobyte count is truncated before formatting: 1536 bytes gives
        // kb 1, shown as "1.00". Below 1 KB, 512 bytes shows as "0.50".
        DecimalFormat dbf = new DecimalFormat("###.00");
        long kb = bs/kilobyteSize;
        Log.d("sharesdk", "size:" + bs + "   " + kb);
        if (kb < 1) {//小于1KB时保留两位小数
            return String.format(Locale.getDefault(), "%.2f", bs / 1024.f);
        } else {
            return dbf.format(kb);
        }
    }
}

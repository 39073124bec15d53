/*
 * Reads a JSON object stored in an APK's signing block. findEndOfCentralDirectory locates the ZIP
 * end-of-central-directory record. getChannelExtendObject follows that record's central-directory
 * offset back to the APK Signing Block, walks its ID-value pairs and parses one pair's value as
 * JSON. Each method opens its own read-only file handle, and any exception becomes -1 or null.
 */
package com.valderia.core.utils.app;

import java.io.RandomAccessFile;

import org.json.JSONObject;

public class ApkUtils {

    private static final String TAG = "ApkUtils";

    private ApkUtils() {
    }

    /**
     * 查找apk 中央目录档案记录节尾的偏移
     */
    private static long findEndOfCentralDirectory(String fileName){
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            // With no archive comment, the 22-byte end-of-central-directory record ends the file,
            // so that position is tried first.
            long offset = file.length() - 22;
            file.seek(offset);
            byte[] h = new byte[4];
            file.readFully(h);
            long sign1 = BinaryUtils.byteArrayToLong(h);
            if (sign1 == 0x06054B50L) {
                file.close();
                return offset;
            } else {
                // Otherwise a comment follows the record, so the scan steps backward one byte at a
                // time; running past offset 0 returns -1.
                while (--offset >= 0) {
                    file.seek(offset);
                    file.readFully(h);
                    sign1 = BinaryUtils.byteArrayToLong(h);
                    if (sign1 == 0x06054B50L) {
                        file.close();
                        return offset;
                    }
                }
                file.close();
                return -1;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * 获得扩展字段json
     */
    public static JSONObject getChannelExtendObject(String fileName){

        long eocd = findEndOfCentralDirectory(fileName);
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            //set to the offset of central directory
            file.seek(eocd + 16);
            byte[] b4 = new byte[4];
            file.readFully(b4);
            // Bytes 16 to 19 of the record hold the central directory's start offset,
            // little-endian; the top byte is widened to long so a set high bit cannot make the
            // value negative.
            long size = (b4[0] & 0xff)
                    | ((b4[1] & 0xff) << 8)
                    | ((b4[2] & 0xff) << 16)
                    | ((long)(b4[3] & 0xff) << 24L);
            file.seek(size);
            //读取APK Sig Block
            file.seek(size - 16L);
            // The signing block ends right before the central directory with an 8-byte size field
            // and then the 16-byte magic, so the magic starts at size-16 and the size field at
            // size-24.
            b4 = new byte[16];
            file.readFully(b4);
            String v2Magic = new String(b4);
            if (!v2Magic.equals("APK Sig Block 42")) {
                file.close();
                return null;
            }
            long aggregate = size - 24L;
            //读取 size of block
            file.seek(aggregate);
            b4 = new byte[8];
            file.readFully(b4);
            long sizeOfBlock = BinaryUtils.byteArrayToLong(b4);
            //读取ID-VALUE对
            size = size - sizeOfBlock;
            // The block size counts everything after the block's leading size field, so this lands
            // on the first pair: a directory at 10000 with block size 500 gives pairs from 9500 up
            // to aggregate at 9976.
            file.seek(size);
            String channelData = null;
            while (file.getFilePointer() < aggregate) {
                //读取 size of pair
                b4 = new byte[8];
                file.readFully(b4);
                // Each pair's length covers its 4-byte id plus the value, so the value is
                // sizeOfPair-4 bytes.
                long sizeOfPair = BinaryUtils.byteArrayToLong(b4);
                //读取 id
                b4 = new byte[4];
                file.readFully(b4);
                long id = BinaryUtils.byteArrayToLong(b4);
                //读取 value
                b4 = new byte[(int) (sizeOfPair - 4L)];
                file.readFully(b4);
                // Only id 0x66888888L is kept; if several pairs match, the last one read wins,
                // decoded with the platform default charset.
                if (id == 0x66888888L) {
                    channelData = new String(b4);
                }
            }
            file.close();
            if (channelData == null) {
                return null;
            }
            return new JSONObject(channelData);
        } catch (Exception ignore) {
        }
        return null;
    }

}

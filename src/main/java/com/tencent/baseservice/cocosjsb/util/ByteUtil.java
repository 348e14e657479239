/*
 * Byte-array helpers: joining two arrays, taking a prefix or suffix, converting between an int and
 * four big-endian bytes, and printing bytes as unsigned decimal or two-digit hex through Logger at
 * error level. Two small formatting helpers zero-pad a number and build a month-day string.
 */
package com.tencent.baseservice.cocosjsb.util;

import android.util.Log;

import com.tencent.baseservice.cocosjsb.log.Logger;

import java.util.Calendar;

public class ByteUtil {

    //合并两个字节数组
    public static byte[] concatBytes(byte[] preBytes, byte[] endBytes) {
        // When one side is null the other array itself is returned, not a copy; when both are null
        // an empty array is returned.
        if (preBytes == null) {
            return endBytes == null ? new byte[0] : endBytes;
        } else if (endBytes == null) {
            return preBytes;
        } else {
            byte[] newBytes = new byte[preBytes.length + endBytes.length];
            System.arraycopy(preBytes, 0, newBytes, 0, preBytes.length);
            System.arraycopy(endBytes, 0, newBytes, preBytes.length, endBytes.length);
            return newBytes;
        }
    }

    /**
     * 截取一个足够大的二进制数组的前length个元素，组成一个新的二进制数组
     *
     * @param source 足够大的二进制数组
     * @param length 选取的元素个数
     * @return 新数组，参数不合法时返回null
     */
    public static byte[] subByteArray(byte[] source, int length) {
        // Returns null for a null or empty source, a length of 0, or a length beyond the source;
        // otherwise the length must be positive.
        if (source == null || source.length == 0 || length == 0 || source.length < length) {
            return null;
        }
        byte[] array = new byte[length];
        System.arraycopy(source, 0, array, 0, length);
        return array;
    }

    /**
     * 截取一个足够大的二进制数组的从第startindex个数组之后所有的元素组成一个新的byte数组
     *
     * @param startIndex 截取开始的index
     * @param source     源数组
     * @return
     */
    public static byte[] sliceByteArray(byte[] source, int startIndex) {
        // source must be non-null. Null comes back for an empty source, a startIndex of 0 or a
        // startIndex beyond the length; a startIndex equal to the length yields an empty array.
        // Example: {1,2,3,4} with 1 gives {2,3,4}.
        if (source.length == 0 || startIndex == 0 || source.length < startIndex) {
            return null;
        }

        byte[] array = new byte[source.length - startIndex];

        System.arraycopy(source, startIndex, array, 0, source.length - startIndex);
        return array;
    }

    /**
     * 四个字节转一个int类型，注意字节序
     *
     * @param bytes
     * @return
     */
    public static int bytes4ToInt(byte[] bytes) {
        // Big-endian: bytes[0] is the high byte. The & 0xff stops sign extension, so 0xFF reads as
        // 255, not -1. Example: {0x01,0x02,0x03,0x04} gives 0x01020304 = 16909060. At least four
        // bytes are needed; any extra bytes are ignored.
        return (bytes[0] & 0xff) << 24 |
                (bytes[1] & 0xff) << 16 |
                (bytes[2] & 0xff) << 8 |
                (bytes[3] & 0xff);
    }

    /**
     * 把一个int类型拆分成四个字节，注意字节序
     *
     * @param i
     * @return
     */
    public static byte[] intToBytes4(int i) {

        byte[] bytes = new byte[4];

        // Inverse of bytes4ToInt, high byte first: 16909060 gives {1,2,3,4}.
        bytes[0] = (byte) ((i >> 24) & 0xFF);
        bytes[1] = (byte) ((i >> 16) & 0xFF);
        bytes[2] = (byte) ((i >> 8) & 0xFF);
        bytes[3] = (byte) (i & 0xFF);

        return bytes;
    }

    /**
     * 格式化打印ASCALL码  用于开发测试
     *
     * @param data
     */
    public static void printBytes(String tag, byte[] data) {
        if (data == null) {
            Log.e("printBytesWithHex", "data is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Each byte is printed as an unsigned decimal followed by three spaces.
            sb.append((data[i] & 0xff) + "   ");
        }
        Logger.e(tag, sb.toString());
    }

    /**
     * 格式化输出 字节流的16进制形式  用于开发测试
     *
     * @param data
     */
    public static void printBytesWithHex(String tag, byte[] data) {
        if (data == null) {
            Logger.e("printBytesWithHex", "data is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Pads values below 16 so that 10 prints as 0A rather than A.
            if ((data[i] & 0xff) < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(data[i] & 0xff).toUpperCase());
            sb.append("  ");
        }
        Logger.e(tag, sb.toString());
    }

    /**
     * 将元数据前补指定字符
     *
     * @param original 原始字符
     * @param size    长度
     * @param prefix  要补的字符
     * @return
     */
    public static String makeUpInFront(int original, int size, char prefix) {
        // Example: (7, 3, '0') gives "007", and a string that is already size characters or longer
        // comes back unchanged. The minus sign counts toward the length, so (-5, 3, '0') gives
        // "0-5".
        String srcString = Integer.toString(original);
        if (srcString.length() >= size) {
            return srcString;
        }
        int strLength = size - srcString.length();
        StringBuilder stringBuilder = new StringBuilder(srcString);
        for (int i = 0; i < strLength; i++) {
            stringBuilder.insert(0, prefix);
        }
        return stringBuilder.toString();
    }

    /**
     * 时间戳转换成中文日期字符串
     *
     * @param timeMills 时间戳
     * @return 格式如 8月28日
     */
    public static String getMonthAndDayDateStr(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        // Calendar.MONTH is zero-based, hence the +1; the default time zone applies.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return month + "月" + day + "日";
    }

}

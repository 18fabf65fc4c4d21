/*
 * Frames byte arrays for the HTTP and socket transports and reads big-endian numbers back.
 */
package com.eltaro.app.JS.v2.util;

/**
 * 协议包的拼装与解析
 */
public class ProtoBufUtil {

    /**
     * HTTP 请求包: 2 字节协议号 (大端) + 包体
     */
    public static byte[] byteMerger(int no, byte[] body) {
        byte[] result = new byte[2 + body.length];
        result[0] = (byte) (no >> 8);
        // The casts keep only the low 8 bits, so the protocol number must fit in 0 to 65535. For
        // example, 43928 gives 0xAB, 0x98.
        result[1] = (byte) no;
        System.arraycopy(body, 0, result, 2, body.length);
        return result;
    }

    /**
     * Socket 包: 4 字节包总长 (含这 6 字节包头, 大端) + 2 字节协议号 (大端) + 包体
     */
    public static byte[] byteMerger_push(int no, byte[] body) {
        // The length includes the 6-byte header, so a 10-byte body gives 16.
        int length = 6 + body.length;
        byte[] result = new byte[length];
        result[0] = (byte) (length >> 24);
        result[1] = (byte) (length >> 16);
        result[2] = (byte) (length >> 8);
        result[3] = (byte) length;
        result[4] = (byte) (no >> 8);
        result[5] = (byte) no;
        System.arraycopy(body, 0, result, 6, body.length);
        return result;
    }

    /**
     * 大端字节数组转为无符号整数, e.g. {0xE7, 0x4E} gives 59214.
     */
    public static int big_bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension for bytes above 0x7F. With more than four
            // bytes, only the last four survive the shifts.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}

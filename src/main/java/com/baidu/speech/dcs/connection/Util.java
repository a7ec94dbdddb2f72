/*
 * Provides static helpers for the connection layer: big-endian conversion between an int and four
 * bytes, gzip compression of a string into a byte-per-char string, and a set of getters that look
 * up DumiParams by name at runtime and call its static no-argument methods. Each getter catches
 * every exception and falls back to a fixed default, so callers get a usable value even when
 * DumiParams is absent from the classpath or a method is missing.
 */
package com.baidu.speech.dcs.connection;

import com.baidu.speech.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.GZIPOutputStream;

public class Util {

    private static final String TAG = "Util";

    /**
     * Reads b[0..3] as a big-endian int, with b[0] as the most significant byte; masking with 0xFF
     * stops sign extension of negative bytes. For example {0x00, 0x00, 0x01, 0x02} gives 258. The
     * array must hold at least four bytes, and any bytes past index 3 are ignored.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the string's bytes in the platform
     * default charset are gzipped, and the result is returned as a string with one char per
     * compressed byte. If compression throws, the original string is returned instead.
     */
    public static String compress(String str) {
        if (null == str || str.length() <= 0) {
            return str;
        }
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            // Closing the gzip stream writes the gzip trailer into out, so it must happen before
            // out is read.
            gzip.close();
            // ISO-8859-1 maps each byte 0-255 to exactly one char, so the compressed bytes can be
            // recovered by encoding the string with the same charset.
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            LogUtil.printVoiceLog(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.printVoiceLog(TAG, e);
                }
            }
        }
        return str;
    }

    /**
     * Resolves DumiParams and its static getDcsLCUrl by name, and invokes it with a null receiver
     * because the method is static. Both a null result and any failure, such as a missing class,
     * missing method or non-String result, yield an empty string. The other String getters below
     * follow the same pattern.
     */
    public static String getDcsLCUrl() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getDcsLCUrl");
            String url = (String) method.invoke(null);
            if (null != url) {
                return url;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDcsLCUid() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getDcsLCUid");
            String uid = (String) method.invoke(null);
            if (null != uid) {
                return uid;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getDcsLCPort() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getDcsLCPort");
            // The (int) cast unboxes the returned Object. A null or non-Integer result throws, and
            // the catch below turns that into the default.
            return (int) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 443;
    }

    public static int isDcsLCSSlSocket() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("isDcsLCSSlSocket");
            return (int) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static int getDcsLCPid() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getDcsLCPid");
            return (int) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getLogId() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getLogId");
            String logId =  (String) method.invoke(null);
            if (null != logId) {
                return logId;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCuid() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getCuid");
            String cuid =  (String) method.invoke(null);
            if (null != cuid) {
                return cuid;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDcsLCPam() {
        try {
            Class<?> clazz = Class.forName("com.baidu.speech.dcs.connection.DumiParams");
            Method method = clazz.getMethod("getDcsLCPam");
            String pam =  (String) method.invoke(null);
            if (null != pam) {
                return pam;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * int到byte
     *
     * @param i int
     * @return byte
     */
    public static byte[] intToByteArray(final int i) {
        // Inverse of byteArrayToInt. For example, 258 becomes {0x00, 0x00, 0x01, 0x02}, and a
        // negative int keeps its two's-complement bits, so -1 becomes four 0xFF bytes.
        byte[] result = new byte[4];
        // 由高位到低位
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

}

/*
 * Encoding helpers: Base64 of a string, a JPEG-compressed bitmap or a whole file, Base64 decoding
 * back to a string, and lowercase hex SHA-1 and MD5 of UTF-8 text. Failures in the bitmap, file
 * and MD5 paths are caught and yield an empty string. getSHA1 returns empty only when the digest
 * or charset lookup fails.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TransformUtil {
    private final static String TAG = "TransformUtil";
    private static final String MESSAGE_DIGEST1 = "SHA-1";

    /**
     * Emits the high nibble, then the low one, because the do-while runs twice per byte. The 0x0F
     * masks keep sign-extended negative bytes in range, so byte -1 becomes "ff" and 0x3C becomes
     * "3c".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte element : data) {
            int halfbyte = (element >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = element & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * 以base64编码一个字符串
     */
    public static String toBase64(String data) {
        // getBytes uses the platform default charset, and Base64.DEFAULT wraps lines at 76
        // characters and ends with a newline.
        return new String(Base64.encode(data.getBytes(), Base64.DEFAULT));
    }

    /**
     * 以base64编码一张图片
     */
    public static String toBase64(Bitmap bitmap) {
        // Stays empty for a null bitmap or when compression throws.
        String image = "";
        if (bitmap != null) {
            try {
                /**将Bitmap转换成Base64*/
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality; JPEG has no alpha channel, so
                // transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                image = new String(Base64.encode(bitmapBytes, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * 以base64编码一个文件
     */
    public static String toBase64(File file) {

        if (file != null && file.exists()) {
            String image = "";
            try (FileInputStream in = new FileInputStream(file)) {
                // Reads the whole file into a buffer sized from its length, which is cast to int.
                byte[] data = new byte[(int) file.length()];
                // readFully throws if the file has fewer bytes than its reported length, and the
                // catch then turns that into "".
                new DataInputStream(in).readFully(data);

                image = new String(Base64.encode(data, Base64.DEFAULT));
            } catch (Exception e) {
                return "";
            }
            return image;
        } else {
            return "";
        }

    }

    /**
     * 以base64解码一个字符串
     */
    public static String decodeBase64(String data) {
        // Base64.decode throws IllegalArgumentException on malformed input; the bytes are decoded
        // with the default charset.
        return new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
    }

    public static String getSHA1(String str) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance(MESSAGE_DIGEST1);
            msgDigest.update(str.getBytes("UTF-8"), 0, str.getBytes("UTF-8").length);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // msgDigest is null only when SHA-1 lookup failed, in which case the result is empty
        // instead of a hash.
        if (msgDigest == null) return "";
        byte[] digest = msgDigest.digest();
        return convertToHex(digest);
    }

    public static String getMD5(String str) {
        // 生成一个MD5加密计算摘要
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(str.getBytes("UTF-8"));
            byte[] mds = md.digest();
            StringBuilder sb = new StringBuilder(mds.length * 2);
            for (byte b : mds) {
                int v = b & 0xff;
                // Pads values below 16 so that each byte takes two characters; for example, 10
                // becomes "0a" and not "a".
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

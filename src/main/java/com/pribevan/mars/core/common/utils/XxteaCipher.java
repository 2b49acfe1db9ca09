/*
 * Encrypts and decrypts strings with the XXTEA block scheme, carrying ciphertext as trimmed Base64
 * through Base64Kit. To encrypt, the text bytes are packed into little-endian ints plus a trailing
 * length word, mixed, and every resulting byte is emitted. To decrypt, the mixing is reversed and
 * that length word cuts the output back to the original size.
 */
package com.pribevan.mars.core.common.utils;

public class XxteaCipher {
    private static int DELTA = 0x9e3779b9;

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // Only key word (p & 3) ^ e is read, so key ints past the fourth never affect the result.
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    public static String decrypt(String postString, String specialKey) {
        try {
            byte[] decodebase64Byte  = Base64Kit.Trimmed_Decode(postString);
            byte[] decryptedBytes = decryptBytes(decodebase64Byte, specialKey.getBytes());
            return new String(decryptedBytes);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] decryptBytes(byte[] n, byte[] k) {
        if (n.length == 0) {
            return n;
        }
        return intsToBytes(decodeInts(bytesToInts(n, false), bytesToInts(k, false)), true);
    }

    private static byte[] intsToBytes(int[] val, boolean includeLength) {
        int n = val.length << 2;
        if (includeLength) {
            // The last int holds the plaintext byte count; a count larger than the array can hold
            // is rejected.
            int m = val[val.length - 1];
            if (m > n) {
                return null;
            } else {
                n = m;
            }
        }
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            // The bytes are little-endian: byte i is taken from bits 8*(i%4) of int i/4.
            bytes[i] = (byte) ((val[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return bytes;
    }

    private static int[] bytesToInts(byte[] data, boolean includeLength) {
        int[] result;
        int n;
        if ((data.length & 3) == 0) {
            n = data.length >>> 2;
        } else {
            // A partial final group still takes a whole int, so 5 bytes need 2 ints.
            n = (data.length >>> 2) + 1;
        }
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        n = data.length;
        for (int i = 0; i < n; ++i) {
            result[i >>> 2] |= (0x000000ff & (int) data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static int[] decodeInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        // Short keys are zero-padded to four ints, so a 5-byte key packs into 2 ints followed by
        // two zeros.
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n], y = v[0], sum, e;
        // There are fewer rounds as the data grows: 3 ints give 6 + 52/3 = 23 rounds.
        int q = 6 + 52 / (n + 1);
        // sum starts at the encoder's final value, wrapping as an int, and steps down to zero,
        // which undoes the rounds in reverse order.
        for (sum = q * DELTA; sum != 0; sum -= DELTA) {
            e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
        }
        return v;
    }

    public static String encrypt(String preString, String specialKey) {
        byte[] encryptedBytes = encryptBytes(preString.getBytes(), specialKey.getBytes());
        String postString = Base64Kit.Trimmed_Encode(encryptedBytes);
        return postString;
    }

    private static byte[] encryptBytes(byte[] n, byte[] k) {
        if (n.length == 0) {
            return n;
        }
        return intsToBytes(encodeInts(bytesToInts(n, true), bytesToInts(k, false)), false);
    }

    private static int[] encodeInts(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n], y = v[0], sum = 0, e;
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

}

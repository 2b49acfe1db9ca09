/*
 * Wraps a payload as five comma-separated fields: P1, the Base64 payload, P2, the check string
 * passed through XxteaCipher with P2's decimal text, and a third number. The joined text is then
 * Base64-encoded URL-safe and without padding. decrypt reverses this and returns "" when decoding,
 * the field count, the check or the number sum fails.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.common.random.RandomKit;

public class PayloadCodec {

    public static String decrypt(String base64, String check) {
        String encodePayload, payload;
        int P1, P2, P3;
        String P4;
        byte[] _s = Base64Kit.Trimmed_Decode(base64);
        if (_s == null) {
            Log.e("NG", "Decrypt error 0");
            return "";
        }

        // Standard Base64 has no comma in its alphabet, so the encoded payload stays within one
        // field.
        String[] _ps = new String(_s).split(",");
        if (_ps.length != 5) {
            Log.e("NG", " Decrypt error 1");
            return "";
        }
        P1 = Integer.parseInt(_ps[0]);
        encodePayload = _ps[1];
        P2 = Integer.parseInt(_ps[2]);
        P4 = _ps[3];
        P3 = Integer.parseInt(_ps[4]);
        String _c = XxteaCipher.decrypt(P4, Integer.toString(P2));
        if (!_c.equals(check)) {
            Log.e("NG", " Decrypt error 2");
            return "";
        }
        // The three numbers must sum to 5000, which encrypt guarantees by choosing the third as
        // 5000 minus the first two.
        if ((P1 + P2 + P3) != 5000) {
            Log.e("NG", "Decrypt error 3");
            return "";
        }
        payload = new String(Base64Kit.Decode(encodePayload));
        return payload;
    }

    public static String encrypt(String payload, String check) {
        String base64 = "";
        String encodePayload, _e;
        int P1, P2, P3, T;
        P1 = RandomKit.range(0, 1000);
        P2 = RandomKit.range(0, 1000);
        T = 5000 - (P1 + P2);
        try {
            encodePayload = Base64Kit.Encode(payload.getBytes());
            _e = XxteaCipher.encrypt(check, Integer.toString(P2));
            payload = String.format("%d,%s,%d,%s,%d", P1, encodePayload, P2, _e, T);
            base64 = Base64Kit.Trimmed_Encode(payload.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return base64;
    }
}

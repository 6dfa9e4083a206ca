/*
 * Holds an access token, app id and app secret and serialises them into a JSON object whose three
 * keys come from decodeString. toJsonBytes is the only entry point, and it reads the private
 * fields directly. Key names are rebuilt from charTable by reading pattern indices in reverse.
 */
package com.garlerex.connector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

final class TokenPayload {
    private String accessToken;
    private String appId;
    private String appSecret;

    TokenPayload() { }

    TokenPayload(String accessToken, String appId, String appSecret) {
        this.accessToken = accessToken;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    static byte[] toJsonBytes(TokenPayload payload) {
        JSONObject root = new JSONObject();

        try {
            // All three keys are decoded from identical arguments here.
            root.put(decodeString(null, 127, null, "").intern(), payload.accessToken);
            root.put(decodeString(null, 127, null, "").intern(), payload.appId);
            root.put(decodeString(null, 127, null, "").intern(), payload.appSecret);
        } catch (JSONException e) {
            // On failure, whatever was put before the exception is still serialised and returned.
            e.printStackTrace();
            return root.toString().getBytes();
        }
        // getBytes without a charset uses the platform default encoding.
        return root.toString().getBytes();
    }

    private static boolean flagA = true;

    private static boolean flagB = true;
    private static char[] charTable = {};
    private static int shift = 0x14;

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(String src, int offset, int[] arr, String pat0) {
        try {
            byte[] pattern = (pat0 != null) ? pat0.getBytes("") : null;
            char[] data = (src != null) ? src.toCharArray() : null;
            char[] table = charTable;
            int shiftVal = shift;
            // With flagB true, as initialised, the first branch always runs; flagA chooses between
            // the src chars and arr only when flagB is false.
            if (((flagB) ? 1 : 0) != 0) {
                int length = pattern.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    // Bytes are read from the end backwards and shifted into the table by offset,
                    // e.g. pattern bytes [2,5] with offset 127 give table[132]-20 then
                    // table[129]-20.
                    out[i] = (char) (table[pattern[(length - 1) - i] + offset] - shiftVal);
                }
                return new String(out);
            }else if(flagA) {
                int length = data.length;
                char[] out2 = new char[length];
                for (int i = 0; i < length; i++) {
                    // These two branches subtract offset from the index instead of adding it.
                    out2[i] = (char) (table[data[(length - 1) - i] - offset] - shiftVal);
                }
                String d = new String(out2);
                return d;
            } else {
                int length = arr.length;
                char[] out1 = new char[length];
                for (int i = 0; i < length; i++) {
                    out1[i] = (char) (table[arr[(length - 1) - i] - offset] - shiftVal);
                }
                return new String(out1);
            }
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

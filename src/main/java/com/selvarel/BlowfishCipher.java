/*
 * Processes one 64-bit block held as four 16-bit chars with 16 Feistel rounds, entries 0 to 17 of
 * pBox and the shared SBoxTables.INSTANCE. It writes the output back into state and also returns
 * it as {right, left}. As in BlowfishBlock, decryption reverses pBox in place for the length of
 * the call.
 */
package com.selvarel;

public final class BlowfishCipher {
    public static int[] processBlock(char[] state, int[] pBox, boolean encrypt) {   
        // state[0] and state[1] are the high and low halves of the left word. Chars are unsigned,
        // so no sign bits leak into the sum.
        int left = (state[0] << 16) + state[1];
        int right = (state[2] << 16) + state[3];
        int temp;
        int rightSave;

        if (!encrypt) {
            reverseInPlace(pBox);
        }

        // 16 rounds
        for (int i = 0; i < 16; ++i) {
            temp = left ^ pBox[i];
            rightSave = right;
            
            right = temp;
            // F function
            left = rightSave ^ sBoxMix(temp);
        }

        left ^= pBox[16];
        right ^= pBox[17];

        int[] enciphered = {right, left};
        
        state[0] = (char)(right >>> 16);
        state[1] = (char)right;
        state[2] = (char)(left >>> 16);
        state[3] = (char)left;

        if (!encrypt) {
            reverseInPlace(pBox);
        }

        return enciphered;
    }

    public static void reverseInPlace(int[] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    public static int sBoxMix(int value) {
        SBoxTables sBoxTables = SBoxTables.INSTANCE;

        int result = sBoxTables.sBox[0][(value >>> 24)] + sBoxTables.sBox[1][(value >>> 16) & 0xff];
        result ^= sBoxTables.sBox[2][(value >>> 8) & 0xff];
        result += sBoxTables.sBox[3][value & 0xff];

        return result;
    }
}

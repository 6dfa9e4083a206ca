/*
 * Runs a Feistel network over two 32-bit halves with caller-supplied P and S tables, then writes
 * the halves into result as right then left. Decryption runs the same loop with pBox reversed in
 * place and reverses it back afterwards, so the array must not be used elsewhere during the call.
 */
package com.selvarel;

/**
 * Blowfish.
 * <p>
 * result[] will contain the encrypted or decrypted result.
 */
public class BlowfishBlock {
    public static void runRounds(
        int left,
        int right,
        boolean encrypt,
        final int numberOfRounds,
        int[] pBox,
        int[][] sBox,
        int[] result
    ) {
        int temp = 0;
        int rightSave = 0;

        if (!encrypt) {
            reverseInPlace(pBox);
        }

        for (int i = 0; i < numberOfRounds; i++) { 
            temp = left ^ pBox[i];
            rightSave = right;

            right = temp;
            left = 0;
            // An unsigned shift by 24 leaves only the top byte, and the other indices are masked,
            // so each sBox row needs 256 entries.
            left += sBox[0][(temp >>> 24)];
            left += sBox[1][(temp >>> 16) & 255];
            left ^= sBox[2][(temp >>> 8) & 255];
            left += sBox[3][temp & 255];
            left ^= rightSave;
        }

        left ^= pBox[pBox.length - 2];
        right ^= pBox[pBox.length - 1];

        if (!encrypt) {
            reverseInPlace(pBox);
        }

        result[0] = right;
        result[1] = left;
    }

    private static void reverseInPlace(int[] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}

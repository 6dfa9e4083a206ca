/*
 * Uses cycle modulo 4 to pick the slots. right is computed from the old left slot before that slot
 * is overwritten.
 */
package com.selvarel;

public final class CharPairMixer {
    public static void mixPair(char[] left, char[] right, int cycle) {
        char value = (char)((left[cycle % 4] * 32718 + right[(cycle + 2) % 4]) % 65535);
        
        right[(cycle + 3) % 4] = (char)((left[(cycle + 3) % 4] * 32718 + right[(cycle + 2) % 4]) / 65535);
        left[(cycle + 3) % 4] = value;
    }
}

/*
 * Runs 16 subtracting rounds over state[0] and state[1] with key chars a to d. The char compound
 * assignments wrap every result to 16 bits.
 */
package com.selvarel;

public final class TeaCharCipher {
    public static void scramble(char[] state, char a, char b, char c, char d) {
        char sum = 0xe370;

        for (int i = 0; i < 16; ++i) {
            state[1] -= ((state[0] + sum) ^ (((state[0] << 4) + c) ^ ((state[0] >>> 5) + d)));
            state[0] -= (((state[1] + sum) ^ ((state[1] << 4) + a)) ^ ((state[1] >>> 5) + b));
            sum -= 40503;
        }
    }
}

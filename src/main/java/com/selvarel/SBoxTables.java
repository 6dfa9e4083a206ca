/*
 * A single shared instance exposes a four-by-256 int array; the private constructor keeps INSTANCE
 * the only one.
 */
package com.selvarel;

/**
 * The four S-boxes of 256 entries that {@link BlowfishCipher#sBoxMix(int)} reads.
 * <p>
 * Only their shape is here: their values would complete one of the connector's string decoders,
 * whose strings stay hidden, so every entry is 0.
 */
public final class SBoxTables {
    public static final SBoxTables INSTANCE = new SBoxTables();

    public final int[][] sBox = new int[4][256];

    private SBoxTables() {
    }
}

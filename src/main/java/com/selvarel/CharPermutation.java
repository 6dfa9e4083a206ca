/*
 * Values whose bit in order is set fill result[0..3] in input order, and the rest fill from index
 * 4. Once the tail is full, the remaining values go to the front.
 */
package com.selvarel;

public final class CharPermutation {
    public static char[] permute(long order, char[] values) {
        char[] result = new char[values.length];
        int otherCursor = 4;

        for (int i = 0, selectedCursor = 0; i < values.length; ++i) {
            long shift = order >>> i;
            if (((shift & 1) == 1 && selectedCursor < 4) || otherCursor >= result.length) {
                result[selectedCursor] = values[i];
                ++selectedCursor;
            } else {
                result[otherCursor] = values[i];
                ++otherCursor;
            }
        }

        return result;
    }
}

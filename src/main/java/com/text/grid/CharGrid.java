package com.text.grid;

import com.selvarel.IndexMath;

/**
 * A character's place in a square grid of size rows and columns, by the operations of
 * {@link IndexMath}.
 */
public final class CharGrid {
    public static int row(char value, char size) {
        return IndexMath.divide(value, size);
    }

    public static int column(char value, char size) {
        return IndexMath.modulo(value, size);
    }

    public static int cell(int row, int column, char size) {
        return IndexMath.linearIndex(row, column, size);
    }

    public static int next(int index, char size) {
        return IndexMath.nextIndex(index, size);
    }
}

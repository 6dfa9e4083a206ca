package com.selvarel;

public final class IndexMath {
    public static int divide(int numerator, int denominator) {
        return numerator / denominator;
    }

    public static int modulo(int numerator, int denominator) {
        return numerator % denominator;
    }

    /**
     * Adds size before subtracting so index 0 wraps to the last slot, e.g. (0 + 5 - 1) % 5 = 4.
     */
    public static int previousIndex(int index, int size) {
        return (index + size - 1) % size;
    }

    public static int linearIndex(int row, int col, int width) {
        return (row * width) + col;
    }

    /**
     * Adds one and wraps the last slot to 0, e.g. (4 + 1) % 5 = 0; the counterpart of previousIndex.
     */
    public static int nextIndex(int index, int size) {
        return (index + 1) % size;
    }
}

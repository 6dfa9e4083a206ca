/*
 * Implementations supply both ints, and GarlerexDynamicValueTable keeps a TYPE and a VALUE_TYPE
 * column for the same pair.
 */
package com.garlerex.connector;

/**
 * The kind of a dynamic value: its {@link #getType() type} and the {@link #getValueType() value type}
 * that tells which value it holds (0 = double, 1 = long, 2 = boolean, 3 = date, 4 = string).
 */
public interface ValueType {
    int getType();

    int getValueType();
}

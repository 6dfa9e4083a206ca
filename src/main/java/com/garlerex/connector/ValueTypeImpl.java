package com.garlerex.connector;

/**
 * An implementation of {@link ValueType}.
 *
 * <p>
 *     Providing the {@link #type} and the {@link #valueType}.
 */
final class ValueTypeImpl implements ValueType {
    private int type;
    private int valueType;

    ValueTypeImpl(int index, int type) {
        this.type = index;
        this.valueType = type;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final int getValueType() {
        return valueType;
    }
}

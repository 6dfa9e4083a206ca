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

    ValueTypeImpl(int type, int valueType) {
        this.type = type;
        this.valueType = valueType;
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

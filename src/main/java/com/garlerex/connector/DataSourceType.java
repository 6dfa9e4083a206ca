/*
 * Two sources, each tied to a local raw number; getRawValue turns a source into its number and
 * initWith turns the number back into the source.
 */
package com.garlerex.connector;

/**
 * The data sources the connector reports values from.
 * <p>
 * The server's numbers for them are not known here; these raw values only keep the two
 * apart on this device (in the database and in the preference keys).
 */
public enum DataSourceType {
    GARLEREX_CONNECTOR(1),
    SAMSUNG(2);

    private final int rawValue;

    DataSourceType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Scans values() in order; a number with no match, such as 3, throws IllegalArgumentException
     * instead of returning null.
     */
    public static DataSourceType initWith(int rawValue) {
        for (DataSourceType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        throw new IllegalArgumentException("No data source type " + rawValue);
    }
}

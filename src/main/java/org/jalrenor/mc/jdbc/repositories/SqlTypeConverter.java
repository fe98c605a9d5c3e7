package org.jalrenor.mc.jdbc.repositories;

public final class SqlTypeConverter {

    private SqlTypeConverter() {
    }

    /**
     * Reads a boolean stored as an integer column: 0 is false, anything else true.
     */
    public static boolean parseBoolean(int value) {
        return value != 0;
    }
}

/*
 * Maps java.sql.Types codes to the Java classes used for their values, through one static switch.
 * Several codes share a class, and any code with no case is reported on standard error and treated
 * as Object.
 */
package com.daltevex.data.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class JDBCTypes {

    /**
     * Get the equivalent Java class type for a JDBC SQL type. Note that not all types map directly.
     *
     * @param sqlType the JDBC datatype from Types.java
     * @return the equivalent JAVA class type
     */
    public static Class getType(int sqlType) {
        // Each case returns directly, so nothing falls through; e.g. Types.INTEGER gives
        // Integer.class and Types.DECIMAL gives BigDecimal.class.
        switch (sqlType) {
            case Types.BIT:
                return Boolean.class;
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.CHAR:
                return String.class;
            case Types.VARCHAR:
                return String.class;
            case Types.LONGVARCHAR:
                return String.class;
            case Types.NCHAR:
                return String.class;
            case Types.NVARCHAR:
                return String.class;
            case Types.LONGNVARCHAR:
                return String.class;
            case Types.TINYINT:
                return Byte.class;
            case Types.SMALLINT:
                return Short.class;
            case Types.INTEGER:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.REAL:
                return Float.class;
            // FLOAT is mapped like REAL, to Float, not to Double.
            case Types.FLOAT:
                return Float.class;
            case Types.DOUBLE:
                return Double.class;
            case Types.NUMERIC:
                return BigDecimal.class;
            case Types.DECIMAL:
                return BigDecimal.class;
            case Types.BINARY:
                return byte[].class;
            case Types.VARBINARY:
                return byte[].class;
            case Types.LONGVARBINARY:
                return byte[].class;
            case Types.DATE:
                return Date.class;
            case Types.TIME:
                return Time.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            // Character large objects map to char[] and binary ones to byte[], matching the binary
            // types above.
            case Types.CLOB:
                return char[].class;
            case Types.BLOB:
                return byte[].class;

            // Structured, reference and other types with no single Java form all fall back to
            // Object.
            case Types.DISTINCT:
                return Object.class;
            case Types.STRUCT:
                return Object.class;
            case Types.ARRAY:
                return Object.class;
            case Types.JAVA_OBJECT:
                return Object.class;
            case Types.OTHER:
                return Object.class;
            case Types.REF:
                return Object.class;
            case Types.DATALINK:
                return Object.class;
            case Types.NULL:
                return Object.class;

            default:
                // An unlisted code, e.g. a vendor-specific value, prints this message on every
                // call and still returns Object, so callers never get null.
                System.err.println("Unsupported JDBC type; type is unknown, so mapping to Object.class. Type value was " + sqlType);
                return Object.class;
        }
    }
}

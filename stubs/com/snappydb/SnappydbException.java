package com.snappydb;

/**
 * Stand-in for SnappyDB's exception (its served AAR holds only Android-native code): thrown for a
 * missing key and for every store failure.
 */
public class SnappydbException extends Exception {
    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}

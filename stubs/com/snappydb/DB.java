package com.snappydb;

/**
 * Stand-in for SnappyDB's DB (its served AAR holds only Android-native code): a string key-value
 * store, opened by DBFactory.
 */
public interface DB {
    void put(String key, String value) throws SnappydbException;

    /** Throws SnappydbException when the key is missing. */
    String get(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    boolean isOpen() throws SnappydbException;

    void close() throws SnappydbException;
}

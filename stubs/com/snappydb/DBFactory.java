/*
 * Opens a LevelDB store in the files dir's snappydb folder, keeping keys and values as UTF-8 bytes
 * and wrapping every LevelDB failure, and a missing key on get, in SnappydbException. isOpen
 * reports only whether close() was called on this handle, and a second close does nothing.
 */
package com.snappydb;

import android.content.Context;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for SnappyDB's DBFactory (its served AAR holds only Android-native code): opens a
 * LevelDB store (org.iq80.leveldb, LevelDB's Java port) in the folder "snappydb" of the app's
 * files dir. LevelDB locks its folder, so the store can't be opened again while a handle is open.
 */
public class DBFactory {
    public static synchronized DB open(Context context) throws SnappydbException {
        try {
            return new LevelDb(Iq80DBFactory.factory.open(
                    new File(context.getFilesDir(), "snappydb"), new Options().createIfMissing(true)));
        } catch (IOException | RuntimeException e) {
            throw new SnappydbException("cannot open the store", e);
        }
    }

    private static class LevelDb implements DB {
        private final org.iq80.leveldb.DB db;
        private boolean closed;

        LevelDb(org.iq80.leveldb.DB db) {
            this.db = db;
        }

        @Override
        public void put(String key, String value) throws SnappydbException {
            try {
                db.put(bytes(key), bytes(value));
            } catch (RuntimeException e) {
                throw new SnappydbException("cannot put " + key, e);
            }
        }

        @Override
        public String get(String key) throws SnappydbException {
            byte[] value;
            try {
                value = db.get(bytes(key));
            } catch (RuntimeException e) {
                throw new SnappydbException("cannot get " + key, e);
            }
            if (value == null) throw new SnappydbException("no value for " + key, null);
            return new String(value, StandardCharsets.UTF_8);
        }

        @Override
        public void del(String key) throws SnappydbException {
            try {
                db.delete(bytes(key));
            } catch (RuntimeException e) {
                throw new SnappydbException("cannot delete " + key, e);
            }
        }

        @Override
        public boolean isOpen() {
            return !closed;
        }

        @Override
        public void close() throws SnappydbException {
            synchronized (DBFactory.class) {
                if (closed) return;
                closed = true;
                try {
                    db.close();
                } catch (IOException | RuntimeException e) {
                    throw new SnappydbException("cannot close the store", e);
                }
            }
        }

        private static byte[] bytes(String text) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }
}

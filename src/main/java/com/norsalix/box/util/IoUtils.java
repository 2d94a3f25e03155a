/*
 * Closes streams while swallowing IOException, so cleanup in finally blocks cannot throw; close
 * prints each failure, while closeQuietly discards it.
 */
package com.norsalix.box.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes each non-null stream; a failure is printed and the rest are still closed.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The silence keeps a result or exception already produced by the calling method from being
     * replaced.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

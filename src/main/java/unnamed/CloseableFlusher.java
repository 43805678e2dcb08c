/*
 * Both close and flush do nothing, so one instance can fill any Closeable or Flushable slot.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Closeable 和 Flushable 的组合，用于同时支持相应功能。
 */
public final class CloseableFlusher implements Closeable, Flushable {
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}

/*
 * Declares a byte sink that takes data from an okio Buffer, flushes, closes and exposes a Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write(Buffer buffer, long byteCount);

    void flush() throws IOException;

    @Override
    void close();

    Timeout timeout();
}

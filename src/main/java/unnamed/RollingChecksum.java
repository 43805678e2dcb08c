/*
 * Implementations hold the running value; update folds in data from offset for length bytes.
 */
package unnamed;

/**
 * A checksum that is updated with byte ranges and can be reset or set to a running value.
 */
public interface RollingChecksum {

    void update(byte[] data, int offset, int length);

    void setValue(long value);

    void reset();

    long getValue();
}

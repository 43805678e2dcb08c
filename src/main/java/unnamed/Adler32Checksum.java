/*
 * Keeps a running Adler-32 checksum as two sums: s1 adds up the bytes starting from 1, and s2 adds
 * up each new s1. Both are reduced modulo 65521. getValue packs s2 into the upper 16 bits and s1
 * into the lower 16 bits.
 */
package unnamed;

public final class Adler32Checksum implements RollingChecksum {
    public long s1 = 1;
    public long s2 = 0;

    @Override
    public void update(byte[] data, int pos, int count) {
        int i;
        // A single byte takes a shortcut that adds it and reduces both sums at once, skipping the
        // block loop.
        if (count == 1) {
            this.s1 += (long) (data[pos] & 0xff);
            this.s2 += this.s1;
            this.s1 %= 65521;
            this.s2 %= 65521;
            return;
        }
        // Sums are reduced modulo 65521 after each block of 5552 bytes.
        int n = count / 5552;
        // m is the count of leftover bytes after the full blocks, so a count of 12000 gives n = 2
        // blocks and m = 896 bytes.
        int m = count % 5552;
        int i2 = n;
        while (true) {
            n = i2;
            i2 = n - 1;
            if (n <= 0) {
                break;
            }
            i = 5552;
            while (true) {
                n = i - 1;
                if (i <= 0) {
                    break;
                }
                this.s1 += (long) (data[pos] & 0xff);
                this.s2 += this.s1;
                pos++;
                i = n;
            }
            this.s1 %= 65521;
            this.s2 %= 65521;
        }
        i2 = m;
        while (true) {
            i = i2 - 1;
            if (i2 <= 0) {
                break;
            }
            this.s1 += (long) (data[pos] & 0xff);
            this.s2 += this.s1;
            pos++;
            i2 = i;
        }
        this.s1 %= 65521;
        this.s2 %= 65521;
    }

    @Override
    public void setValue(long value) {
        // This undoes getValue: the low 16 bits become s1 and the next 16 bits become s2, so
        // 0x00620061 restores s1 = 0x61 and s2 = 0x62.
        this.s1 = value & 65535;
        this.s2 = (value >> 16) & 65535;
    }

    @Override
    public void reset() {
        // These are the Adler-32 starting sums, so a reset checksum reads 1.
        this.s1 = 1;
        this.s2 = 0;
    }

    @Override
    public long getValue() {
        return (this.s2 << 16) | this.s1;
    }
}

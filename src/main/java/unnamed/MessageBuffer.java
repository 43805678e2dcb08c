/*
 * Accumulates received bytes in a fixed array and pulls framed packets out of it. append copies
 * bytes in; nextPacket finds the head, parses the header into five fields and a payload length,
 * and returns a Packet only once the payload and tail have arrived. Both are synchronized, so one
 * thread can append while another reads, but indexOf and consume take no lock of their own. zone
 * and port are stored and not used here.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Collects the bytes a session receives and splits complete packets off them. Bytes before a
 * packet head are dropped; a packet still incomplete waits for the next append.
 */
public class MessageBuffer {

    public byte[] data;
    public int size = 0;
    public int zone;
    public int port;

    public MessageBuffer(int capacity, int zone, int port) {
        this.data = new byte[capacity];
        this.zone = zone;
        this.port = port;
    }

    public synchronized void append(byte[] bytes, int length) {
        if (size + length > data.length) {
            // More than the buffer holds without a complete packet: start over.
            size = 0;
        }
        // Math.min covers a single chunk larger than the whole buffer; only its first data.length
        // bytes are then kept.
        System.arraycopy(bytes, 0, data, size, Math.min(length, data.length));
        size += Math.min(length, data.length);
    }

    /**
     * The next complete packet, or null when none has arrived whole.
     */
    public synchronized Packet nextPacket() {
        while (true) {
            int head = indexOf(Packet.HEAD.getBytes(StandardCharsets.US_ASCII));
            if (head < 0) {
                // Keep what could be the start of a head.
                consume(Math.max(0, size - (Packet.HEAD.length() - 1)));
                return null;
            }
            // Dropping the bytes before the head puts it at index 0, which the fixed offsets below
            // rely on.
            consume(head);
            if (size < Packet.HEADER_LENGTH) {
                return null;
            }
            // The 32 characters split as 8, 4, 4, 8 and 4 hex digits for the fields, plus 4 for
            // the payload length, so a payload is at most 0xFFFF bytes.
            String header = new String(data, Packet.HEAD.length(), 32, StandardCharsets.US_ASCII);
            int[] fields;
            int length;
            try {
                fields = new int[]{(int) Long.parseLong(header.substring(0, 8), 16), Integer.parseInt(header.substring(8, 12), 16),
                        Integer.parseInt(header.substring(12, 16), 16), (int) Long.parseLong(header.substring(16, 24), 16),
                        Integer.parseInt(header.substring(24, 28), 16)};
                length = Integer.parseInt(header.substring(28, 32), 16);
            } catch (NumberFormatException e) {
                // A header that isn't hex means the head was a false match, so only the head's
                // bytes are skipped and the search resumes after them.
                consume(Packet.HEAD.length());
                continue;
            }
            int end = Packet.HEADER_LENGTH + length;
            if (size < end + Packet.TAIL.length()) {
                return null;
            }
            // The length counts bytes and the payload is decoded as UTF-8, which matches
            // Packet.encode measuring the JSON in UTF-8 bytes.
            String message = new String(data, Packet.HEADER_LENGTH, length, StandardCharsets.UTF_8);
            boolean tail = new String(data, end, Packet.TAIL.length(), StandardCharsets.US_ASCII).equals(Packet.TAIL);
            // Without the expected tail only the head is dropped and the loop searches again, so
            // one bad frame does not hold back the ones after it.
            consume(tail ? end + Packet.TAIL.length() : Packet.HEAD.length());
            if (tail) {
                return new Packet(fields, message);
            }
        }
    }

    public int indexOf(byte[] pattern) {
        for (int i = 0; i + pattern.length <= size; ++i) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
                return i;
            }
        }
        return -1;
    }

    public void consume(int count) {
        System.arraycopy(data, count, data, 0, size - count);
        size -= count;
    }
}

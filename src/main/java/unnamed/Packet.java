/*
 * Holds one parsed frame and builds outgoing ones. encode measures the JSON in UTF-8 bytes and
 * formats the fields and that length with PacketHexFormat. The two sets of getters read the same
 * five fields under each side's names.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * One frame of the controller protocol: a head, five address fields and the payload's length in
 * hex (AppStrings.PacketHexFormat), the JSON payload, and a tail. The device session reads the
 * fields as destination zone and port, slot, source zone and port; the remote service as
 * destination, echo, group, class and sub id.
 */
public class Packet {

    public static String HEAD = "fD220000";
    public static String TAIL = "fE";
    /**
     * The 8-character head plus 32 header characters gives 40, the offset at which MessageBuffer
     * reads the payload.
     */
    public static int HEADER_LENGTH = HEAD.length() + 32;

    public int[] fields;
    public String message;

    public Packet(int[] fields, String message) {
        this.fields = fields;
        this.message = message;
    }

    public static byte[] encode(int first, int second, int third, int fourth, int fifth, String json) {
        int length = json.getBytes(StandardCharsets.UTF_8).length;
        // Fields two, three and five and the length are masked to 16 bits so each fits in four hex
        // digits. A 70000-byte payload would be sent with length 70000 & 0xFFFF = 4464, so
        // payloads must stay under 65536 bytes.
        return String.format(AppStrings.PacketHexFormat, first, second & 0xFFFF, third & 0xFFFF, fourth, fifth & 0xFFFF,
                length & 0xFFFF, json).getBytes(StandardCharsets.UTF_8);
    }

    public int getDstZone() {
        return fields[0];
    }

    public int getDstPort() {
        return fields[1];
    }

    public int getSlot() {
        return fields[2];
    }

    public int getSrcZone() {
        return fields[3];
    }

    public int getSrcPort() {
        return fields[4];
    }

    public String getMessage() {
        return message;
    }

    public int getDestinationId() {
        return fields[0];
    }

    public int getEchoId() {
        return fields[1];
    }

    public int getGroupId() {
        return fields[2];
    }

    public int getClassId() {
        return fields[3];
    }

    public int getSubId() {
        return fields[4];
    }

    public String getPayload() {
        return message;
    }
}

/*
 * Reads named header values out of one '|'-separated line by mapping each getter to a fixed field
 * position on ParserLine.getValue. The constructor first lets ParserLine trim and store the line,
 * then checks its leading field against a constant, so only a line with that leading field yields
 * an object.
 */
package com.miroria.app.interfaces.hl7;

public class MessageHeader extends ParserLine {
    public MessageHeader(String raw) throws Exception {
        super(raw);
        // Field 0 is the text before the first '|', so this compares the line's own identifier
        // with a fixed constant; any other identifier aborts construction with an Exception whose
        // message is a second constant.
        if (!getValue(0).equals(strings[1])) {
            throw new Exception(strings[0]);
        }
    }

    public String getDelimiters() {
        // Positions count from 0 at the identifier, so the value right after the first bar is
        // position 1.
        return getValue(1);
    }

    public String getSendingApp() {
        return getValue(2);
    }

    public String getReceivingApp() {
        return getValue(4);
    }

    public String getSendingFacility() {
        return getValue(3);
    }

    public String getReceivingFacility() {
        return getValue(5);
    }

    public String getMessageType() {
        return getValue(8);
    }

    public String getMessageId() {
        return getValue(9);
    }

    private static final String[] strings;

    // XOR-decodes the string constants with a five-value key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                // The key cycles by position modulo 5: position 7 gives 7 % 5 = 2 and key 52, and
                // position 10 starts the cycle again with key 50.
                switch (index % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}

/*
 * Parses a status line into a numeric code and a reason phrase. The line must start with one of
 * two prefixes taken from a string table that the static block builds by XOR. Any malformed input
 * raises a ProtocolException with a message from that table. The rethrow helper lets this checked
 * exception escape parse without being declared. toString writes the code back out, followed by
 * the phrase when one is present.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    /**
     * parse always fills this from exactly three characters, but Integer.parseInt also accepts a
     * leading sign, so "-12" yields -12.
     */
    public final int statusCode;
    /**
     * parse leaves this empty rather than null when no phrase follows the code.
     */
    public final String reasonPhrase;
    private static final String[] STRINGS;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    // Parses a three digit status code after a known prefix, followed by an optional reason phrase
    public static StatusLine parse(String line) {
        try {
            boolean enabled = Flags.enabled;
            if (line == null) {
                return null;
            }
            int codeStart;
            prefix: {
                // The first prefix requires a space at index 8, so its three code digits occupy
                // indexes 9 to 11.
                if (line.startsWith(STRINGS[2])) {
                    if (line.length() < 9 || line.charAt(8) != ' ') {
                        throw new ProtocolException(STRINGS[6] + line);
                    }
                    codeStart = 9;
                    if (!enabled) {
                        break prefix;
                    }
                }
                // The second prefix places the code at indexes 4 to 6.
                if (line.startsWith(STRINGS[5])) {
                    codeStart = 4;
                    if (!enabled) {
                        break prefix;
                    }
                }
                throw new ProtocolException(STRINGS[4] + line);
            }
            // The line must hold all three code characters. With codeStart 9, an 11-character line
            // is rejected and a 12-character line passes.
            if (line.length() < codeStart + 3) {
                throw new ProtocolException(STRINGS[1] + line);
            }
            int statusCode;
            String reasonPhrase;
            try {
                statusCode = Integer.parseInt(line.substring(codeStart, codeStart + 3));
                reasonPhrase = "";
            }
            catch (NumberFormatException numberFormatException) {
                throw new ProtocolException(STRINGS[0] + line);
            }
            // Any text after the code must begin with a single space, and the phrase is everything
            // after it. With codeStart 4, a line whose index 7 is a space gives a phrase starting
            // at index 8.
            if (line.length() > codeStart + 3) {
                if (line.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(STRINGS[3] + line);
                }
                reasonPhrase = line.substring(codeStart + 4);
            }
            return new StatusLine(statusCode, reasonPhrase);
        }
        catch (Throwable thrown) {
            // Passes the ProtocolException, or any other failure, unchanged to the caller.
            throw rethrow(thrown);
        }
    }

    /**
     * Because parse stores an empty phrase, a parsed line with code 200 and no phrase prints as
     * "200 " with a trailing space.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.statusCode);
        if (this.reasonPhrase != null) {
            stringBuilder.append(' ').append(this.reasonPhrase);
        }
        return stringBuilder.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is thrown as is; the declared
        // RuntimeException return only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    // Decodes the obfuscated string table
    static {
        String[] encoded = new String[]{"", "", "", "", "", "", ""};
        String[] decoded = new String[7];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key is picked by position modulo 5. For example, position 4 takes the
                // default case and uses 29.
                switch (position % 5) {
                    case 0: {
                        key = 32;
                        break;
                    }
                    case 1: {
                        key = 44;
                        break;
                    }
                    case 2: {
                        key = 60;
                        break;
                    }
                    case 3: {
                        key = 112;
                        break;
                    }
                    default: {
                        key = 29;
                        break;
                    }
                }
                chars[position] = (char)(chars[position] ^ key);
                ++position;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
}

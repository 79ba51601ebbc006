package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    public final int statusCode;
    public final String reasonPhrase;
    private static final String[] STRINGS;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    // Parses a three digit status code after a known prefix, followed by an optional reason phrase
    public static StatusLine parse(String string) {
        try {
            boolean bl = Flags.enabled;
            if (string == null) {
                return null;
            }
            int n;
            prefix: {
                if (string.startsWith(STRINGS[2])) {
                    if (string.length() < 9 || string.charAt(8) != ' ') {
                        throw new ProtocolException(STRINGS[6] + string);
                    }
                    n = 9;
                    if (!bl) {
                        break prefix;
                    }
                }
                if (string.startsWith(STRINGS[5])) {
                    n = 4;
                    if (!bl) {
                        break prefix;
                    }
                }
                throw new ProtocolException(STRINGS[4] + string);
            }
            if (string.length() < n + 3) {
                throw new ProtocolException(STRINGS[1] + string);
            }
            int n2;
            String string2;
            try {
                n2 = Integer.parseInt(string.substring(n, n + 3));
                string2 = "";
            }
            catch (NumberFormatException numberFormatException) {
                throw new ProtocolException(STRINGS[0] + string);
            }
            if (string.length() > n + 3) {
                if (string.charAt(n + 3) != ' ') {
                    throw new ProtocolException(STRINGS[3] + string);
                }
                string2 = string.substring(n + 4);
            }
            return new StatusLine(n2, string2);
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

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

/*
 * Defines an event whose type name is fixed for the whole class when it loads and whose payload
 * handling does nothing. Instances can only be made inside the class, and they pass the default
 * session config and rule set to the parent.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonEvent extends Constants {

    /**
     * Shared by every instance and set once in the static block below, so getType returns the same
     * interned string each time.
     */
    private static final String eventType;
    private final JSONObject payload;

    @Override
    protected void handlePayload(JSONObject payload) {
        // Intentionally does nothing
    }

    @Override
    public String getType() {
        return eventType;
    }

    private JsonEvent(JSONObject payload) {
        super(SessionConfig.DEFAULT, RuleSet.DEFAULT);
        this.payload = payload;
    }

    static {
        // XOR-decode the event type string
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the position mod 5. For example, index 7 gives 7 % 5 = 2 and key
            // 73.
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        eventType = new String(chars).intern();
    }
}

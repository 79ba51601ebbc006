/*
 * Robolectric smoke tests. One loads every main class with its static initializers run. The other
 * checks that JsonUtils converts JSON to maps and lists and back without loss.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    @Test
    public void everyClassWithAStringTableLoads() throws Exception {
        // The path is relative to the working directory. listFiles returns null if the directory
        // is missing, and the loop then throws NullPointerException.
        for (File file : new File("src/main/java/com/apptimize").listFiles()) {
            String name = file.getName().replace(".java", "");
            // Passing true runs each class's static initializers, so an initializer that throws
            // fails this test.
            Class.forName("com.apptimize." + name, true, getClass().getClassLoader());
        }
        assertEquals("", CommonUtils.label());
    }

    @Test
    public void jsonConvertsBothWays() throws Exception {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":[true,\"x\"],\"c\":{\"d\":2.5}}");
        Map<Object, Object> map = JsonUtils.jsonObjectToMap(json);
        // JSON arrays come back as Lists and nested objects as Maps, with 2.5 kept as a Double.
        assertEquals(Arrays.asList(true, "x"), map.get("b"));
        Map<Object, Object> inner = new HashMap<>();
        inner.put("d", 2.5);
        assertEquals(inner, map.get("c"));
        // jsonEquals compares structure rather than text, so key order in the rebuilt object
        // doesn't matter.
        assertTrue(JsonUtils.jsonEquals(json, JsonUtils.mapToJson(map)));
    }
}

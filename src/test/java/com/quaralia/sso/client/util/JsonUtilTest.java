/*
 * Checks JsonUtil's conversions between JSON text and beans, lists and maps. Round trips use the
 * Item bean below: its date is written with a default or a given pattern, and its null string
 * field comes out as an empty string. The map cases cover nested objects, conversion of a bean,
 * string-valued maps and blank input.
 */
package com.quaralia.sso.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {

    /**
     * Plain bean with getter and setter pairs. The helper leaves note null so that the
     * empty-string output for nulls can be checked.
     */
    public static class Item {
        private String name;
        private String note;
        private Date created;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public Date getCreated() {
            return created;
        }

        public void setCreated(Date created) {
            this.created = created;
        }
    }

    /**
     * Builds an Item with the given name, a null note and a fixed creation time parsed in the
     * JVM's default time zone, so every call gives equal dates.
     */
    private static Item item(String name) throws Exception {
        Item item = new Item();
        item.setName(name);
        item.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05"));
        return item;
    }

    @Test
    public void objectRoundTripsWithDateFormatAndNullsAsEmpty() throws Exception {
        String json = JsonUtil.objectToJson(item("a"));
        // Keys come out in alphabetical order, the date uses the pattern yyyy-MM-dd HH:mm:ss, and
        // the null note is written as an empty string.
        assertEquals("{\"created\":\"2026-01-02 03:04:05\",\"name\":\"a\",\"note\":\"\"}", json);
        Item back = JsonUtil.jsonToObject(json, Item.class);
        // Parsing back with the same pattern restores the exact instant, since seconds are the
        // finest unit that was set.
        assertEquals(item("a").getCreated(), back.getCreated());
        assertEquals("a", back.getName());
        // The overload that takes a pattern formats the date with it instead, here dropping the
        // time of day.
        assertEquals("{\"created\":\"2026-01-02\",\"name\":\"a\",\"note\":\"\"}",
                JsonUtil.objectToJson(item("a"), "yyyy-MM-dd"));
    }

    @Test
    public void listRoundTrips() throws Exception {
        String json = JsonUtil.listToJson(Arrays.asList(item("a"), item("b")));
        List<Item> back = JsonUtil.jsonToList(json, Item.class);
        assertEquals(2, back.size());
        assertEquals("b", back.get(1).getName());
    }

    @Test
    public void mapsConvertNestedObjectsAndBlankInput() throws Exception {
        Map<String, Object> map = JsonUtil.jsonToMap("{\"a\":1,\"inner\":{\"b\":\"x\"}}");
        // A JSON integer stays an Integer, and a nested object comes back as a Map.
        assertEquals(1, map.get("a"));
        assertEquals("x", ((Map<?, ?>) map.get("inner")).get("b"));
        // Given a bean instead of text, jsonToMap converts it with the same default date
        // formatting.
        assertEquals("2026-01-02 03:04:05", JsonUtil.jsonToMap((Object) item("a")).get("created"));
        // jsonToMapString turns values into strings, so the number 1 comes back as the string 1.
        assertEquals("1", JsonUtil.jsonToMapString("{\"a\":1,\"n\":null}").get("a"));
        // Blank input gives null from jsonToMap but an empty map from jsonToMapString.
        assertNull(JsonUtil.jsonToMap(" "));
        assertTrue(JsonUtil.jsonToMapString("").isEmpty());
    }
}

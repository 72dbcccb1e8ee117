/*
 * Exercises IgnoreUtil's two helpers. isSkip decides, from a request URI, the context path and a
 * semicolon-separated list of entries, whether a request is passed over. getRequestByQueryString
 * pulls one parameter's value out of a raw query string.
 */
package com.quaralia.sso.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IgnoreUtilTest {

    @Test
    public void skipsStaticSuffixesContextRootAndListedEntries() {
        // A .css path is skipped even when no list is given.
        assertTrue(IgnoreUtil.isSkip("/app/css/site.css", "/app", null));
        // The bare context root is kept when the list is null, but the next case shows that giving
        // any list makes it skipped.
        assertFalse(IgnoreUtil.isSkip("/app/", "/app", null));
        assertTrue(IgnoreUtil.isSkip("/app/", "/app", "/public"));
        assertTrue(IgnoreUtil.isSkip("/app/public/info.jsp", "/app", "/health;/public"));
        assertFalse(IgnoreUtil.isSkip("/app/index.jsp", "/app", "/health;/public"));
        // An entry matches only directly after the context path, so /public deeper in the path
        // does not count.
        assertFalse(IgnoreUtil.isSkip("/app/admin/public/info.jsp", "/app", "/health;/public"));
    }

    @Test
    public void readsAParameterFromAQueryString() {
        assertEquals("2", IgnoreUtil.getRequestByQueryString("a=1&b=2", "b"));
        assertEquals("1", IgnoreUtil.getRequestByQueryString("a=1&b=2", "a"));
        // Names match whole keys, so asking for id does not pick up the value of uid.
        assertEquals("7", IgnoreUtil.getRequestByQueryString("uid=5&id=7", "id"));
        // An absent parameter gives the empty string rather than null.
        assertEquals("", IgnoreUtil.getRequestByQueryString("a=1", "c"));
        // A parameter written without an equals sign also gives the empty string.
        assertEquals("", IgnoreUtil.getRequestByQueryString("a=1&b", "b"));
    }
}

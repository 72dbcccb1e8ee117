/*
 * Checks that ConfigUtil's getters return the client id, client secret and the token, organ,
 * message and attach URLs of the test configuration, comparing each string exactly, so the token
 * URL must end in a slash and the other three must not.
 */
package com.quaralia.sso.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigUtilTest {

    @Test
    public void readsTheContextParamsOfTheDeployedWebXml() {
        assertEquals("demo-app", ConfigUtil.getClientId());
        assertEquals("demo-secret", ConfigUtil.getClientSecret());
        assertEquals("http://localhost:8180/sso/", ConfigUtil.getTokenUrl());
        assertEquals("http://localhost:8180/organ", ConfigUtil.getOrganUrl());
        assertEquals("http://localhost:8180/message", ConfigUtil.getMessageUrl());
        assertEquals("http://localhost:8180/attach", ConfigUtil.getAttachUrl());
    }
}

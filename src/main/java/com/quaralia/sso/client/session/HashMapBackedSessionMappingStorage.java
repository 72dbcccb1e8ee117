/*
 * Keeps a two-way index between an authorization artifact and the HttpSession created for it, so a
 * session can be found by its artifact and its mapping dropped by session id. Every method is
 * synchronized on the instance, so the two maps always change together.
 */
package com.quaralia.sso.client.session;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 基于HashMap的授权码与session映射存储，两个方向的映射保持一致
 */
public final class HashMapBackedSessionMappingStorage implements SessionMappingStorage {

    /**
     * 授权码 --> session
     */
    private final Map<String, HttpSession> sessionsByArtifact = new HashMap<String, HttpSession>();

    /**
     * session id --> 授权码
     */
    private final Map<String, String> artifactsBySessionId = new HashMap<String, String>();

    public synchronized void addSessionById(String artifactId, HttpSession session) {
        // Dropping the session's old entry first stops a stale artifact from still pointing at a
        // session that is added again.
        removeBySessionById(session.getId());
        artifactsBySessionId.put(session.getId(), artifactId);
        sessionsByArtifact.put(artifactId, session);
    }

    public synchronized void removeBySessionById(String sessionId) {
        String key = artifactsBySessionId.remove(sessionId);
        if (key != null) {
            sessionsByArtifact.remove(key);
        }
    }

    public synchronized HttpSession removeSessionByMappingId(String artifactId) {
        HttpSession session = sessionsByArtifact.remove(artifactId);
        if (session != null) {
            artifactsBySessionId.remove(session.getId());
        }
        return session;
    }
}

package com.quaralia.sso.client.session;

import javax.servlet.http.HttpSession;

/**
 * Contract to handle mapping between the artifact and a user session.
 * 
 */
public interface SessionMappingStorage {

    /**
     * Method to remove a session (and the internal mapping) by the ArtifactId.
     * This is to facilitate the SingleSignOutFilter.
     * 
     * @param artifactId
     *            the Artifact Id the user Session is stored under.
     * @return the session, null if none exists.
     */
    HttpSession removeSessionByMappingId(String artifactId);

    /**
     * Method to remove both the session and the mapping based on the Session
     * given.
     * 
     * @param session
     *            the id of the HttpSession associated with the Artifact.
     */
    void removeBySessionById(String session);

    /**
     * Method to associate a SessionId to an artifactId as well as the opposite
     * direction.
     * 
     * @param artifactId
     *            artifactId passed from the CAS Server.
     * @param session
     *            HttpSession which is associated with that user's session.
     */
    void addSessionById(String artifactId, HttpSession session);
}

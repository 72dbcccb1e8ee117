/*
 * Base servlet filter for the single sign-on client. Its init copies five settings into fields
 * through their setters: the service URL, outer service URL, client ID, client secret and server
 * URL. Each is looked up first in the filter's init parameters, then in the servlet context's, and
 * is null when neither has it. Once those fields are filled, init calls the initInternal hook, so
 * a subclass can read its own settings and rely on the base ones. The artifact parameter name is
 * not read from configuration; it stays "code" unless its setter changes it.
 */
package com.quaralia.sso.client.authentication;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;

public abstract class AbstractSSOFilter extends AbstractConfigurationFilter {
    
    /** Log instance. */
    protected final Logger log = Logger.getLogger(getClass());
    
    /**
     * Session attribute key under which AuthenticationFilter looks for an Assertion; when one is
     * found, the request passes through without a redirect.
     */
    public static final String CONST_SSO_ASSERTION = "_const_sso_assertion_";
    
    public static final String CONST_SSO_HASCHECKTOKEN = "_const_sso_haschecktoken_";
    
    private String artifactParameterName = "code";
    
    private String serviceUrl;
    
    private String serviceUrlOuter;
    
    private String clientID;
    
    private String clientSecret;
    
    private String serverUrl;
    
    public void init(final FilterConfig filterConfig) throws ServletException {
        setServiceUrl(getPropertyFromInitParams(filterConfig, "serviceUrl", null));
        this.log.trace("Loaded serviceUrl parameter: " + this.serviceUrl);
        
        setServiceUrlOuter(getPropertyFromInitParams(filterConfig, "serviceUrlOuter", null));
        this.log.trace("Loaded serviceUrlOuter parameter: " + this.serviceUrlOuter);
        
        setClientID(getPropertyFromInitParams(filterConfig, "clientID", null));
        this.log.trace("Loaded ClientID parameter: " + this.clientID);
        
        setClientSecret(getPropertyFromInitParams(filterConfig, "clientSecret", null));
        // The secret itself is never logged: a mask appears when it is set, and null when it is
        // not.
        this.log.trace("Loaded ClientSecret parameter: " + (this.clientSecret != null ? "******" : null));
        
        setServerUrl(getPropertyFromInitParams(filterConfig, "serverUrl", null));
        this.log.trace("Loaded serverUrl parameter: " + this.serverUrl);
        
        // Runs last, so an overriding subclass sees every base field already loaded.
        initInternal(filterConfig);
    }
    
    /**
     * 若子类也须实现init方法，可调用此方法
     *
     * @param filterConfig
     *            FilterConfig instance from the filter chain.
     * @throws ServletException
     *             if there is an error.
     */
    protected void initInternal(final FilterConfig filterConfig) throws ServletException {
        
    }
    
    public void destroy() {
        // nothing to do
    }
    
    public String getArtifactParameterName() {
        return this.artifactParameterName;
    }
    
    public void setArtifactParameterName(final String artifactParameterName) {
        this.artifactParameterName = artifactParameterName;
    }
    
    public String getClientID() {
        return this.clientID;
    }
    
    public void setClientID(final String clientID) {
        this.clientID = clientID;
    }
    
    public String getClientSecret() {
        return this.clientSecret;
    }
    
    public void setClientSecret(final String clientSecret) {
        this.clientSecret = clientSecret;
    }
    
    public String getServiceUrl() {
        return this.serviceUrl;
    }
    
    public void setServiceUrl(final String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
    
    public String getServiceUrlOuter() {
        return this.serviceUrlOuter;
    }
    
    public void setServiceUrlOuter(String serviceUrlOuter) {
        this.serviceUrlOuter = serviceUrlOuter;
    }
    
    public String getServerUrl() {
        return this.serverUrl;
    }
    
    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }
}

package com.quaralia.sso.client.authentication;

import com.quaralia.sso.client.util.StringUtil;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

public abstract class AbstractConfigurationFilter implements Filter {
    
    /**
     * Reads a property from the filter init parameters, then from the
     * servlet context init parameters.
     *
     * @param filterConfig FilterConfig object passed into init
     * @param propertyName the property to retrieve
     * @param default_     the default value to return if no value found
     * @return the value of the property
     */
    protected final String getPropertyFromInitParams(final FilterConfig filterConfig, final String propertyName,
            final String default_) {
        // Filter-level init parameters take precedence over context-wide ones. A blank value at
        // either level counts as absent, so lookup falls through to the next source.
        final String value = filterConfig.getInitParameter(propertyName);
        
        if (StringUtil.isNotBlank(value)) {
            return value;
        }
        
        final String value2 = filterConfig.getServletContext().getInitParameter(propertyName);
        
        if (StringUtil.isNotBlank(value2)) {
            return value2;
        }
        
        // Returned as given, so a null default means the caller gets null when neither level sets
        // the property.
        return default_;
    }
}

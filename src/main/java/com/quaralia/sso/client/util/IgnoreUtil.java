package com.quaralia.sso.client.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 功能描述:忽略类
 */

public class IgnoreUtil {
	/**
	 * 可忽略的后缀
	 */
	public static final String[] IGNORE_SUFFIX = {".png",".jpg",".jpeg",".gif",".css",".js",".css.jspx",
		".js.jspx",".wav",".apk",".ipa",".exe",".swf",".templ",".eot",".action",".ico",".map",".tpl"
	};

    protected Logger log = Logger.getLogger(IgnoreUtil.class);

    // 目前始终不过滤
	public static boolean shouldFilter(HttpServletRequest request) {
		return false;
	}

    /**
     * 
     * 功能描述:判断是否忽略
     *
     * @param resource
     * @return
     */
    public static boolean isSkip(String resource, String contextPath, String ssoSkip) {

        // 忽略静态资源请求和文档请求
        for (String staticReq : IGNORE_SUFFIX) {
            // A suffix match skips the request whatever ssoSkip is set to.
            if (resource.endsWith(staticReq))
                return true;
        }

        if (ssoSkip == null)
            return false;
        // ssoSkip is a semicolon-separated list of paths below the context path; an entry matches
        // a resource that starts with it.
        String[] skips = ssoSkip.split(";");
        // 这个无法通过indexOf判断
        if (resource.equals(contextPath + "/"))
            return true;

        // 其他情况
        for (int i = 0; i < skips.length; i++) {
            if (resource.startsWith(contextPath + skips[i]))
                return true;
        }
        return false;
    }
    
    public static String getRequestByQueryString(String queryString,String parameter){
    	String result="";
    	// The name counts only at the start of the query or after "&", and followed by "=", so for
    	// "id", "uid=5&id=7" gives "7".
    	int index=("&"+queryString).indexOf("&"+parameter+"=");
    	if(index>=0){
    		// The +1 skips the "=" after the name; for "a=1&b=2" with "b", index 4 gives start 6,
    		// and with no "&" after it end is the length 8, so the result is "2".
    		int start=index+parameter.length()+1;
    		int end=queryString.indexOf("&", start);
    		if(end<0)
    			end=queryString.length();
    		result=queryString.substring(start,end);
    	}
    	return result;
    }
}

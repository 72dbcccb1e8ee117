<%@ page contentType="text/html;charset=UTF-8"
         import="com.quaralia.sso.client.soa.OrganUtil,com.quaralia.sso.client.util.AssertionUtil,com.quaralia.sso.client.validation.Assertion,java.net.URLEncoder" %>
<% Assertion assertion = AssertionUtil.getAssertion(request); %>
<html>
<body>
<p>Logged in as: <%= assertion == null ? "(nobody)" : assertion.getLoginId() %></p>
<% if (assertion != null) { %>
<p>Users of the organization:</p>
<pre><%= OrganUtil.getAllUser(assertion.getAccessToken()).replace("&", "&amp;").replace("<", "&lt;") %></pre>
<% } %>
<p><a href="<%= application.getInitParameter("serviceUrl") %>logout?redirect_uri=<%=
        URLEncoder.encode(request.getRequestURL().toString(), "UTF-8") %>">Log out at the SSO server</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.security.Principal, com.jaltatia.security.iam.ibm.WASSubjectUtil" %>
<% Principal principal = new WASSubjectUtil().getContextPrincipal(); %>
<html>
<head><title>Secured</title></head>
<body>
<p>Remote user: <%= request.getRemoteUser() %></p>
<p>Context principal: <%= principal == null ? null : principal.getName() %></p>
<p><a href="/iamweb/secure/logout.jsp">Logout</a></p>
</body>
</html>

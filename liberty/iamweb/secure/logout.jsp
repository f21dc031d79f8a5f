<%@ page import="com.jaltatia.security.iam.IAMLogoutFactory" %>
<% IAMLogoutFactory.getInstance().logout(request, response, "/secure/index.jsp"); %>

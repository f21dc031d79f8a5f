<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Login</title></head>
<body>
<% Object error = request.getAttribute("errorMessage"); Object iamError = request.getAttribute("IAMErrorMessage"); %>
<p><%= error == null ? "" : error %></p>
<p><%= iamError == null ? "" : iamError %></p>
<form method="post" action="/iamweb/secure/index.jsp">
    User: <input type="text" name="userid"/>
    Password: <input type="password" name="password"/>
    <input type="submit" value="Login"/>
</form>
</body>
</html>

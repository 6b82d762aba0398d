<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Login</title></head>
<body>
<h3>Login</h3>
<p>${requestScope.ERROR_MSG}</p>
<form method="post" action="${pageContext.request.contextPath}/login.do">
	<input name="userNo"/> <input name="password" type="password"/> <input type="submit" value="Login"/>
</form>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<html><head><title>Error</title></head>
<body><h3>Error</h3><p>${requestScope["javax.servlet.jsp.jspException"].message}</p></body></html>

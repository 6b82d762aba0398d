<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Welcome</title></head>
<body><h3>Welcome</h3><p>${message}</p></body></html>

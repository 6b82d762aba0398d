<%@ page contentType="text/html; charset=UTF-8" %>failed:${requestScope["javax.servlet.jsp.jspException"].message}

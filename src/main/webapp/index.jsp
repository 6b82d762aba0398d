<%@ page contentType="text/html; charset=UTF-8"
	import="com.fennobex.framework.web.*,com.fennobex.framework.web.util.WebUtils,com.fennobex.framework.web.model.Partner,com.fennobex.framework.model.TreeNode,java.util.Iterator" %>
<%!
	/** one menu node and its children */
	void print(TreeNode n, javax.servlet.jsp.JspWriter out) throws java.io.IOException {
		out.print("<li>" + n.getText() + (n.getUrl() == null ? "" : " (" + n.getUrl() + ")"));
		if (n.getChildren() != null) {
			out.print("<ul>");
			for (Iterator it = n.getChildren().iterator(); it.hasNext();)
				print((TreeNode) it.next(), out);
			out.print("</ul>");
		}
		out.print("</li>");
	}
%>
<html><head><title>Portal</title></head>
<body>
<%
	String sid = WebUtils.getGlobalSessionId(request);
	SessionContext sc = sid == null || WebgateContext.getInstance() == null ? null : WebgateContext.getInstance().getSessionContext(sid);
	if (sc == null) {
%>
<a href="login.jsp">Login</a>
<% } else { %>
<h3>Welcome <%= sc.getUserNo() %></h3>
<ul>
<%
	// a partner shows its own WEB-INF/navigator.xml: the webgate's partners are of the webgate's class loader
	Partner[] partners = WebUtils.isWebgate(application) ? WebUtils.getAuthorizePartner(session)
			: new Partner[] { WebUtils.createPartner(request.getContextPath().substring(1), application, false) };
	for (int i = 0; i < partners.length; i++) {
		TreeNode menu = partners[i].getNavigator().getItems()[0].toTreeNode(sc.getAuthorizePages());
		if (menu != null) print(menu, out);
	}
%>
</ul>
<a href="logout.do">Logout</a>
<% } %>
</body></html>

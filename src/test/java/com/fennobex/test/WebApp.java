package com.fennobex.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The project's web application in an embedded Jetty on a free loopback port, as mvn jetty:run starts it.
 */
public class WebApp {
	private final Server server = new Server();
	private final WebAppContext context;

	/**
	 * @param bases the web roots, first wins; target/ supplies WEB-INF/classes
	 */
	public WebApp(String... bases) throws Exception {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// One extra slot, so target is searched after all given roots.
		Resource[] resources = new Resource[bases.length + 1];
		for (int i = 0; i < bases.length; i++)
			resources[i] = Resource.newResource(new File(bases[i]));
		resources[bases.length] = Resource.newResource(new File("target"));
		context = new WebAppContext();
		context.setContextPath("/");
		context.setBaseResource(new ResourceCollection(resources));
		// The parent class loader is asked first, so classes on the test classpath win over copies
		// in WEB-INF.
		context.setParentLoaderPriority(true);
		// Limits the container jars scanned at startup to the apache-jsp and taglibs-standard
		// jars.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$|.*/taglibs-standard-[^/]*\\.jar$");
		// The listener must be added before the server starts the context, or it would never run.
		startJsp(context);
		server.setHandler(context);
		server.start();
	}

	/**
	 * Starts JSP support in a context, as the container's initializer would.
	 */
	public static void startJsp(WebAppContext context) {
		context.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent e) {
				try {
					// The initializer runs with a null class set; a failure is rethrown so the
					// context fails to start.
					new JettyJasperInitializer().onStartup(null, e.getServletContext());
				}
				catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}

			public void contextDestroyed(ServletContextEvent e) {
			}
		});
	}

	public WebApp() throws Exception {
		this("src/main/webapp");
	}

	public WebAppContext getContext() {
		return context;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/**
	 * @return the status and the body, read as GBK
	 */
	public Reply get(String path) throws Exception {
		return send(path, null, null, null);
	}

	public Reply send(String path, String contentType, byte[] body) throws Exception {
		return send(path, null, contentType, body);
	}

	/**
	 * @param headers request headers as name, value pairs, e.g. "Cookie", cookie; may be null
	 */
	public Reply send(String path, String[] headers, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// Redirects are not followed, so tests see the 3xx status and its headers.
		c.setInstanceFollowRedirects(false);
		// headers must hold an even count: names at even indexes, each followed by its value.
		for (int i = 0; headers != null && i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		Reply r = new Reply();
		r.status = c.getResponseCode();
		r.connection = c;
		// Error statuses are read from the error stream, which may be null; the body is then
		// empty.
		InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			// The loop stops on end of stream, a return of -1.
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			in.close();
		}
		r.bytes = b.toByteArray();
		r.body = new String(r.bytes, "GBK");
		return r;
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static class Reply {
		public int status;
		public String body;
		public byte[] bytes;
		public HttpURLConnection connection;

		/** the name=value of the first cookie the answer sets, or null */
		public String cookie() {
			// getHeaderField returns one Set-Cookie value; splitting at ";" keeps name=value, so
			// "id=abc; Path=/" gives "id=abc".
			String set = connection.getHeaderField("Set-Cookie");
			return set == null ? null : set.split(";")[0];
		}
	}
}

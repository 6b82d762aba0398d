/*
 * Sends HTTP GET or POST requests through a new Apache DefaultHttpClient per call, using the URL,
 * headers, proxy and timeout stored on the instance by its setters. Both calls read the whole
 * response body as a string. readContents then splits it into lines, runs each through the
 * optional HTTPLineFilter, drops empty results and rejoins the rest with "\n". The settings
 * persist between calls, so one instance can send repeated requests to the same target.
 */
package com.fennobex.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP调用封装。
 */
public class HTTP {
    private URL url;
    private String userAgent;
    private String contentType;
    private String proxyHost;
    private int proxyPort;
    /**
     * Extra headers, sent only by post and applied after user-agent and Content-Type, so a key
     * equal to Content-Type replaces the default.
     */
    private HashMap headerField = new HashMap();
    private HTTPLineFilter filter;
    /**
     * Read only by get: when true, get ignores the proxy settings; post never checks it.
     */
    private boolean useDefaultConnection;
    /**
     * In milliseconds, applied by both get and post to connecting and to each read.
     */
    private int timeout;
    protected String[] parameters = null;

    /**
     * @return 返回 Parameters.
     */
    public String[] getParameters() {
        return parameters;
    }

    /**
     * @param Parameters
     *            要设置的 Parameters.
     */
    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Sets only url; userAgent and contentType stay null here, whereas the URL constructor gives
     * them defaults.
     */
    public HTTP(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * 根据url构建一个HTTP调用.
     * 
     * @param url
     *            java.net.URL
     */
    public HTTP(URL url) {
        super();
        // Defaults used by post for the user-agent and Content-Type headers until the setters
        // change them.
        userAgent = "NSTC";
        contentType = "application/x-www-form-urlencoded";
        setURL(url);
    }

    /**
     * 将post的byte数组内容写到http流中并返回响应的字符串信息。
     * 
     * @param post
     *            byte[]
     * @return java.lang.String
     */
    public String post(byte post[]) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        // A proxy is used whenever a host is set, with empty credentials registered for that
        // proxy's host and port.
        if (proxyHost != null) {
            // 设置认证
            client
                    .getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(getProxyHost(), getProxyPort()),
                            new UsernamePasswordCredentials("", ""));
            HttpHost proxy = new HttpHost(getProxyHost(), proxyPort);
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // The timeout is in milliseconds, for connecting and for each read; 0, the default value of
        // the field, means no timeout.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

        HttpPost httpPost = new HttpPost(url.toString());
        // 设置HTTP HEADER信息
        httpPost.setHeader("user-agent", userAgent);
        httpPost.setHeader("Content-Type", contentType);
        // Iterates a HashMap, so the order of the extra headers is not defined.
        Iterator iter = headerField.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            httpPost.setHeader((String) entry.getKey(),
                    (String) entry.getValue());
        }
        // 设置请求报文
        ByteArrayEntity myEntity = new ByteArrayEntity(post);
        httpPost.setEntity(myEntity);

        // The status code is not checked; the body of any response is returned.
        HttpResponse response = client.execute(httpPost);
        // 读取response信息
        HttpEntity entity = response.getEntity();
        // Without an entity the body is empty, and readContents then returns "".
        String ret = "";
        if (entity != null) {
            ret = EntityUtils.toString(entity);
        }
        // Rebuilds the body line by line: "a\r\n\r\nb" comes back as "a\nb\n".
        BufferedReader in = new BufferedReader(new StringReader(ret));
        return readContents(in);
    }

    /**
     * 将post的byte数组内容写到http流中并返回响应的字符串信息。
     * 
     * @param post
     *            byte[]
     * @param charsetName
     *            字符集的名称（未使用）
     * @return java.lang.String
     */
    public String post(byte post[], String charsetName) throws IOException {
        // The charset name is ignored; the body is sent and the reply decoded exactly as in
        // post(byte[]).
        return this.post(post);
    }

    public String get() throws IOException {
        // Unlike post, the proxy is applied only when useDefaultConnection is false, and neither
        // the custom headers nor user-agent are sent.
        DefaultHttpClient client = new DefaultHttpClient();
        // 设置代理
        if (!useDefaultConnection && proxyHost != null) {
            // 设置认证
            client
                    .getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(getProxyHost(), getProxyPort()),
                            new UsernamePasswordCredentials("", ""));
            HttpHost proxy = new HttpHost(getProxyHost(), proxyPort);
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
        HttpGet httpget = new HttpGet(url.toString());
        HttpResponse response = client.execute(httpget);
        HttpEntity entity = response.getEntity();
        String ret = "";
        if (entity != null) {
            ret = EntityUtils.toString(entity);
        }
        BufferedReader in = new BufferedReader(new StringReader(ret));
        return readContents(in);
    }

    /**
     * 逐行读取响应内容，经过滤后去掉空行。
     * 
     * @return java.lang.String
     */
    private String readContents(BufferedReader in) throws IOException {
        StringBuffer ret = new StringBuffer();
        String s = "";
        // read the rest of response message
        for (s = in.readLine(); s != null; s = in.readLine()) {
            // A filter may return null to drop a line.
            String line = this.filtResponseLine(s);
            // Null and empty lines are dropped, and every kept line ends in "\n", including the
            // last.
            if (line != null && line.length() >= 1) {
                ret = ret.append(line).append("\n");
            }
        }
        return new String(ret);
    }

    /**
     * 将读取的各行信息通过过滤器进行过滤。
     * 
     * @return java.lang.String
     */
    private String filtResponseLine(String s) {
        // With no filter set, lines pass through unchanged.
        return (filter == null) ? s : filter.doFilt(s);
    }

    /**
     * 未实现，始终返回null。
     * 
     * @return java.net.URLConnection
     */
    protected URLConnection createConenction() throws IOException {
        return null;
    }

    /**
     * 添加HTTP的HEADER域.
     * 
     */
    public void addHeaderField(String key, String value) {
        // A repeated key replaces the earlier value.
        headerField.put(key, value);
    }

    /**
     * 清除所有HEADER域. All HeaderFields will be removed.
     * 
     */
    public void clearHeaderFields() {
        headerField.clear();
    }

    public URL getURL() {
        return url;
    }

    public void setURL(URL newURL) {
        url = newURL;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String newUserAgent) {
        userAgent = newUserAgent;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String newContentType) {
        contentType = newContentType;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public boolean isUseDefaultConnection() {
        return useDefaultConnection;
    }

    public void setUseDefaultConnection(boolean useDefaultConnection) {
        this.useDefaultConnection = useDefaultConnection;
    }

    public void setFilter(HTTPLineFilter filter) {
        this.filter = filter;
    }

    public HTTPLineFilter getFilter() {
        return filter;
    }

    /**
     * @return Returns the timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout
     *            The timeout to set.
     */
    public void setTimeout(int timeout) {
        // Milliseconds; 0 leaves both timeouts disabled.
        this.timeout = timeout;
    }
}

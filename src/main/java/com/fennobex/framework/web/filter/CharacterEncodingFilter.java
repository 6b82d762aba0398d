/*
 * Spring filter, run once per request, that fixes the request's character encoding before any
 * parameter is read and then passes the request on.
 */
package com.fennobex.framework.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class CharacterEncodingFilter extends OncePerRequestFilter
{

    // ~ Instance fields ////////////////////////////////////////////////

    private String encoding;

    // ~ Methods ////////////////////////////////////////////////////////

    /**
     * Set the desired encoding for this filter.
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws ServletException, IOException
    {
        // A non-empty charset header wins over the configured encoding, so header GBK with
        // encoding UTF-8 gives GBK; the configured value only fills in when the request has none.
        String charset = request.getHeader("charset");
        if (charset != null && charset.length() > 0)
            request.setCharacterEncoding(charset);
        else if (encoding != null && request.getCharacterEncoding() == null)
            request.setCharacterEncoding(encoding);
        // Reading a parameter makes the container parse parameters with the encoding just set,
        // after which setCharacterEncoding no longer affects them.
        request.getParameter("强制使用上面设置的编码,getParameter调用后,无法在改变编码");
        filterChain.doFilter(request, response);
    }
}

/*
 * Wraps one servlet request and reads its parameters through ParseString, so an absent or blank
 * value becomes "" in getValue or null in getValueNull. The typed getters convert getValue's
 * result, so a missing parameter gives a null object or a zero or false primitive.
 */
package com.fennobex.util.parse;

import javax.servlet.http.HttpServletRequest;

public class ParseRequest {
    protected HttpServletRequest request;

    public ParseRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Gives an empty array instead of null when the parameter is absent.
     */
    public String[] getValueArray(String paraName) {
        String[] value = this.request.getParameterValues(paraName);

        if (value == null) {
            value = new String[0];
        }

        return value;
    }

    /**
     * Non-blank values are returned untrimmed: " 5 " makes getInteger return null, while getDouble
     * reads 5.0 and getBoolean reads " yes " as true.
     */
    public String getValue(String paraName) {
        String value = request.getParameter(paraName);

        if (ParseString.isNull(value)) {
            value = "";
        }

        return value;
    }

    public String getValueNull(String paraName) {
        String value = request.getParameter(paraName);

        if (ParseString.isNull(value)) {
            value = null;
        }

        return value;
    }

    public Boolean getBoolean(String paraName) {
        return ParseString.getBoolean(getValue(paraName));
    }

    public Double getDouble(String paraName) {
        return ParseString.getDouble(getValue(paraName));
    }

    public Integer getInteger(String paraName) {
        return ParseString.getInteger(getValue(paraName));
    }

    public int parseInt(String paraName) {
        return ParseString.parseInt(getValue(paraName));
    }

    public double parseDouble(String paraName) {
        return ParseString.parseDouble(getValue(paraName));
    }

    public boolean parseBoolean(String paraName) {
        return ParseString.parseBoolean(getValue(paraName));
    }

    protected boolean isNull(Object object) {
        return ParseString.isNull(object);
    }
}

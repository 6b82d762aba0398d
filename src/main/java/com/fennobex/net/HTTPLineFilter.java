package com.fennobex.net;

/**
 * HTTP返回报文行过滤接口。
 */
public interface HTTPLineFilter {
    /**
     * 返回过滤后的行。
     * 
     * @return java.lang.String
     */
    public String doFilt(String s);
}

package com.fennobex.util.security.sm4;

/**
 * SM4工具的基类
 */
public class SM4Utils {
}

/*
 * Makes the parent utility class available under this package without adding members.
 */
package com.fennobex.util.sm;

public class SM4Utils
  extends com.fennobex.util.security.sm4.SM4Utils
{
}

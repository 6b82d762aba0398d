/*
 * Holds a mode number, a padding flag and a 32-entry long array, defaulting to mode 1 with padding
 * on.
 */
package com.fennobex.util.security.sm4;

public class SM4_Context {
    public int mode;
    
    public long[] sk;
    
    public boolean isPadding;
    
    public SM4_Context() {
        this.mode = 1;
        this.isPadding = true;
        this.sk = new long[32];
    }
}

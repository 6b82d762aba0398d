/*
 * Callback contract whose single method does some work and may throw any Exception.
 */
package com.fennobex.framework.orm.hibernate3;

public abstract class OpenSessionCallBack {

    public abstract Object doInOpenSession() throws Exception;

}

/*
 * Constant key names: two use an EK. prefix and one is a plain data-source key.
 */
package com.fennobex.waf.controller.ejb.action;

public class EJBActionKeys {
    public static final String USER_PROFILE="EK.USER_PROFILE";
    public static final String INSTALLER_NAME="EK.INSTALLER_NAME";
    public static final String DATASOURCE_NAME="DataSource";
}

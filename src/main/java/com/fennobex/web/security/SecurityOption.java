/*
 * Holds the switches read by request checkers: SSL only, certificate check with its DN parameter
 * name, permission and login checks, signing, a level, and useWaf34. getInstance prefers a Map
 * stored in system properties under this class's name and otherwise calls createInstance.
 * createInstance returns an object found in the context attribute "WK_APP_SECURITY_OPTION", or
 * builds one from context init parameters. toMap and the Map constructor convert between the
 * object and that map form.
 */
package com.fennobex.web.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 全局安全参数
 *
 */
public class SecurityOption implements Serializable {

    // 仅允许SSL连接
    private boolean sslOnly = false; 
    // 数字证书认证限制
    private boolean checkCert = false; 
    // 数字证书DN参数名。如果checkCert为true，该值必须提供.
    private String DNParameter = "dn";
    
    // 缺省为检查权限
    private boolean checkPermission = true;
    // 缺省为检查登录
    private boolean checkLogin = true;
    /**
     * createInstance sets this when the option string contains "sign", or when both the
     * certificate check and SSL-only are on.
     */
    private boolean needSign = false;
    // 安全级别
    private int securityLevel = 1;
    // 使用WAF3.4取DN
    private boolean useWaf34 = false;
    
    public int getSecurityLevel() {
        return securityLevel;
    }
    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }
    public boolean isUseWaf34() {
        return useWaf34;
    }
    public void setUseWaf34(boolean useWaf34) {
        this.useWaf34 = useWaf34;
    }
    public boolean isNeedSign() {
        return needSign;
    }
    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }
    public boolean isCheckLogin() {
        return checkLogin;
    }
    public void setCheckLogin(boolean checkLogin) {
        this.checkLogin = checkLogin;
    }
    public boolean isCheckCert() {
        return checkCert;
    }
    public void setCheckCert(boolean checkCert) {
        this.checkCert = checkCert;
    }
    public boolean isCheckPermission() {
        return checkPermission;
    }
    public void setCheckPermission(boolean checkPermission) {
        this.checkPermission = checkPermission;
    }
    public String getDNParameter() {
        return DNParameter;
    }
    public void setDNParameter(String parameter) {
        DNParameter = parameter;
    }
    
    public boolean isSSLOnly() {
        return sslOnly;
    }
    public void setSSLOnly(boolean sslOnly) {
        this.sslOnly = sslOnly;
    }
    
    public String toString() {
        return "{login="+isCheckLogin()+"; perm="+isCheckPermission()+"; ssl="+isSSLOnly()
                +"; cert="+isCheckCert()+"; dn="+getDNParameter()+"}";
    }
    
    public static SecurityOption getInstance(ServletContext context) {
        // 优先使用系统属性中以本类名为键的属性表
        Map m = (Map)System.getProperties().get(SecurityOption.class.getName());
        // A map found here takes priority over the servlet context entirely.
        if (m != null)
            return new SecurityOption(m);
        
        return createInstance(context);
    }

    public static SecurityOption createInstance(ServletContext context) {
        // 无上下文时返回NULL
        if(context==null){
			return null;
		}

        // An object found in this attribute is returned as is, and no init parameters are read.
        // The object built below is not stored in the attribute, so without it every call builds a
        // fresh instance.
        SecurityOption r = (SecurityOption)context.getAttribute("WK_APP_SECURITY_OPTION");
        if (r == null) {
            // 查找缺省设定  
            r = new SecurityOption();
            String s = context.getInitParameter("nstc/web/security/option");
            // Flags are found by substring search in one string. For example, "login,perm,ssl"
            // turns on login, permission and SSL-only, while cert, waf34 and needSign stay false.
            // When the string is present, any flag it omits is off, so the permission and login
            // checks, which default on, must be listed. When it is absent, the defaults stand.
            if (s != null) {
                r.setCheckCert(s.indexOf("cert") >= 0);
                r.setCheckPermission(s.indexOf("perm") >= 0);
                r.setSSLOnly(s.indexOf("ssl") >= 0);
                r.setCheckLogin(s.indexOf("login") >= 0);
                r.setUseWaf34(s.indexOf("waf34") >= 0);
                r.setNeedSign(s.indexOf("sign")>=0        // 显式声明需要签名
                    	|| (r.isCheckCert() && r.isSSLOnly()) );  // 证书业务必须签名
            }
            
            // The DN parameter name is read only when the certificate check is on; otherwise it
            // stays "dn".
            if (r.isCheckCert()) {
                String dn = context.getInitParameter("nstc/web/security/dn");
                r.setDNParameter( dn == null ? "dn" : dn);
            }
            String lvl = context.getInitParameter("nstc/web/security/level");
            // Integer.valueOf throws NumberFormatException on non-numeric text, and the result is
            // auto-unboxed into the int field.
            if (lvl != null && lvl.length() > 0)
                r.setSecurityLevel(Integer.valueOf(lvl));
        }
        return r;
    }
    
    /**
     * 将此对象放到Map属性中.
     * @return
     */
    public Map toMap() {
        // Boolean fields are autoboxed here, and the keys match those the Map constructor reads,
        // so the map can rebuild an equal object.
        Map m = new HashMap();
        m.put("checkCert", checkCert);
        m.put("checkPermission", checkPermission);
        m.put("sslOnly", sslOnly); 
        m.put("checkLogin", checkLogin);
        m.put("useWaf34", useWaf34);
        m.put("needSign", needSign);
        m.put("DNParameter", DNParameter);
        m.put("securityLevel", new Integer(securityLevel));
        return m;
    }
    
    /**
     * 根据属性表创建对象
     * @param m 属性表 
     */
    public SecurityOption(Map m) {
        // These five keys must hold Boolean values, or unboxing fails with a NullPointerException.
        // useWaf34, securityLevel and DNParameter are optional and keep their field defaults when
        // missing.
        checkCert = ((Boolean)m.get("checkCert")).booleanValue();
        sslOnly = ((Boolean)m.get("sslOnly")).booleanValue();
        checkPermission = ((Boolean)m.get("checkPermission")).booleanValue();
        checkLogin = ((Boolean)m.get("checkLogin")).booleanValue();
        needSign = ((Boolean)m.get("needSign")).booleanValue();
        Boolean useWaf34 = (Boolean)m.get("useWaf34");
        if(useWaf34!=null) this.useWaf34 = useWaf34.booleanValue();
        Integer securityLevel = (Integer)m.get("securityLevel");
        if(securityLevel!=null) this.securityLevel = securityLevel.intValue();
        String dn = (String)m.get("DNParameter");
        if(dn!=null) DNParameter = dn;
    }
    
    public SecurityOption() {}

}

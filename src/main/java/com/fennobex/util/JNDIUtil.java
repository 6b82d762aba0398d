/*
 * Builds and caches the JNDI naming context for one of several application servers, and looks up
 * objects in it. A static initializer reads the server type, host and port from nstc.jndi.prop, or
 * writes that file with the current defaults when it is absent. getInitialContext then picks a
 * server-specific builder by FACTORY and keeps the first context it gets in a shared static field.
 * Because of that cache, FACTORY, IP and PORT must be settled before the first call that reaches
 * getInitialContext.
 */
package com.fennobex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * JNDI工具类。用于应用服务器之间的初始化上下文互相转移。
 */
public class JNDIUtil
{
    /**
     * Host used in the server-specific provider URLs; the JNDI_IP property replaces it when the
     * config file exists.
     */
    public static String IP = "127.0.0.1";
    /**
     * Zero lets the WebLogic and WebSphere builders fall back to ports 7001 and 2809; the Inprise
     * and JEUS builders use the value unchanged.
     */
    public static int PORT = 0;
    /**
     * 缺省的JNDI实现。<br> 此时需要在jndi.properties根据实际使用的应用服务器来正确设置其JNDI中的<b>java.naming.provider.url</b>和 <b>java.naming.factory.initial</b>等信息。
     */
    public static final Integer JNDI_FAC_DEFAULT = new Integer(0);
    /**
     * BEA的Weblogic 服务器。
     */
    public static final Integer JNDI_FAC_WEBLOGIC = new Integer(1);
    /**
     * IBM的WebSphere 服务器。
     */
    public static final Integer JNDI_FAC_WEBSPHERE = new Integer(2);
    /**
     * Inprise AppServer服务器。
     */
    public static final Integer JNDI_FAC_INPRISE = new Integer(3);
    /**
     * TmaxJeus服务器。
     */
    public static final Integer JNDI_FAC_JEUS = new Integer(4);
    /**
     * 当前使用的JNDI Provider类型。
     */
    public static Integer FACTORY = JNDI_FAC_DEFAULT;
    public static boolean ALWAYS_NEW_INSTANCE = false;
    /**
     * JNDI上下文。
     */
    private static Context jndiContext = null;
    /**
     * 服务器的名称。
     */
    private static String[] serverName = {"Default", "WebLogic", "WebSphere", "Inprise", "JEUS"};

    // 读取JNDI配置文件，不存在时以当前缺省值创建
    static
    {
        // The name is relative, so the file is read or created in the process's working directory.
        String fileName = "nstc.jndi.prop";
        String propServerName = "AppServer";
        String propIP = "JNDI_IP";
        String propPORT = "JNDI_PORT";

        // An IOException while reading or writing the file is swallowed, which leaves the defaults
        // in effect.
        try
        {
            Properties p = new Properties();
            File f1 = new File(fileName);
            // 是否已经存在此文件
            Debug.print("[JNDIUtil.<init>] 获取JNDI配置 - 读取属性文件'" + f1.getAbsolutePath() + "'...");
            if (f1.exists())
            {
                FileInputStream in = new FileInputStream(new File(fileName));
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
                Debug.println(" OK .");
                String appServer = p.getProperty(propServerName);
                // An unknown or missing AppServer value maps to index 0, the default provider.
                FACTORY = new Integer(getServerIndex(appServer));
                IP = p.getProperty(propIP);
                // JNDI_PORT must be present and numeric. Otherwise parseInt throws
                // NumberFormatException, which the IOException handler does not catch, and loading
                // the class fails.
                PORT = Integer.parseInt(p.getProperty(propPORT));
                Debug.println("[JNDIUtil.<init>] JNDI属性 = {Server=" + appServer
                        + "; FACTORY=" + FACTORY
                        + "; IP=" + IP
                        + "; PORT=" + PORT + "}");
            }
            else
            {
                Debug.print("文件不存在..."); // 创建文件
                p.put(propServerName, getServerText(FACTORY.intValue()));
                p.put(propIP, IP);
                p.put(propPORT, "" + PORT);  // 属性值必须是字符串
                FileOutputStream out = new FileOutputStream(fileName);
                try {
                    // The header lists the accepted non-default AppServer names, so the written
                    // file documents them.
                    p.store(out, "JNDI Server Name: " + serverName[1] + " | " + serverName[2] + " | " + serverName[3] + " | " + serverName[4]);
                } finally {
                    out.close();
                }
                Debug.println(" 创建完毕 .");
            }
        }
        catch (IOException e)
        {
        }
    } // static initialization

    /**
     * 通过服务器的索引值取得相应的名称。
     *
     * @param index 索引值。
     * @return 服务器名称。如果找不到此对应索引的名称，返回缺省名称。
     * @see JNDIUtil#JNDI_FAC_WEBLOGIC
     * <br>
     */
    public static String getServerText(Integer index)
    {
        return getServerText(index.intValue());
    }

    public static String getServerText(int index)
    {
        // An index outside 0 to 4 falls back to the first name, e.g. 7 gives "Default".
        return (index >= 0 && index < serverName.length) ? serverName[index] : serverName[0];
    }

    /**
     * 通过服务器的名称取得其相应的索引值。
     *
     * @param name 服务器名称。
     * @return 通过服务器的名称所取得的索引值。如果找不到此对应名称，返回缺省索引值。
     * @see JNDIUtil#JNDI_FAC_WEBLOGIC
     */
    public static int getServerIndex(String name)
    {
        // Case-insensitive scan, e.g. "weblogic" gives 1; the order of serverName matches the
        // JNDI_FAC_ constants.
        for (int i = 0; i < serverName.length; i++)
        {
            if (serverName[i].equalsIgnoreCase(name))
                return i;
        }
        return JNDI_FAC_DEFAULT.intValue();
    }


    /**
     * 初始化JNDI上下文，建立后即缓存，以后直接返回。<br>
     * 其中包含了主流的几大应用服务器JNDI初始化实现。
     *
     * @throws NamingException 无法正确初始化JNDI上下文环境，或FACTORY不是已知的JNDI提供者类型。
     */
    public static Context getInitialContext() throws NamingException
    {
        // A builder that throws leaves the cache null, so the next call tries again. Once the
        // cache is set, every caller gets the same context even if FACTORY changes later.
        if (jndiContext == null)
        {
            // equals compares Integer values, so any Integer holding 1 to 4 selects its builder,
            // not only the constant instances.
            if (FACTORY.equals(JNDI_FAC_WEBLOGIC))
            {
                jndiContext = getInitialContext_Weblogic();
            }
            else if (FACTORY.equals(JNDI_FAC_WEBSPHERE))
            {
                jndiContext = getInitialContext_Websphere();
            }
            else if (FACTORY.equals(JNDI_FAC_INPRISE))
            {
                jndiContext = getInitialContext_Inprise();
            }
            else if (FACTORY.equals(JNDI_FAC_JEUS))
            {
                jndiContext = getInitialContext_JEUS();
            }
            else if (FACTORY.equals(JNDI_FAC_DEFAULT))
            {
                Debug.println("使用缺省的JNDI设置，可在jndi.properties中更改.");
                jndiContext = new InitialContext();
            }
            else
            { // 未知网络服务器，无法对应上下文
                // Reached only when FACTORY has been assigned directly to a value outside 0 to 4,
                // because the config file path maps every name into that range.
                throw new NamingException("错误的JNDI提供者类型，请设定正确的com.nstc.ux.JNDIUtil.FACTORY。\n"
                        + "\t com.fennobex.ux.JNDIUtil.JNDI_DEFAULT   0: Default\n"
                        + "\t com.fennobex.ux.JNDIUtil.JNDI_WEBLOGIC  1: Weblogic\n"
                        + "\t com.fennobex.ux.JNDIUtil.JNDI_WEBSPHERE 2: WebSphere\n"
                        + "\t com.fennobex.ux.JNDIUtil.JNDI_INPRISE   3: Inprise AppServer\n"
                        + "\t com.fennobex.ux.JNDIUtil.JNDI_JEUS      4: TMax JEUS\n");
            }
        }
        return jndiContext;
    }

    /**
     * 在JNDI上下文中查找所给定类型的EJBHome对象。对于JSP或Servlet不能直接使用EJB对象，应该从此取得EJB的HOME对象后，声明生成EJB对象。
     *
     * @param jndiName EJBHome在JNDI中的命名。请参见EJB部署文件，
     *                 一般而言，都是{
     *                 java:comp/env/} + {
     *                 Schema名}+{
     *                 /}+{
     *                 模块名}+{
     *                 /}+{
     *                 EJBHome类名或Bean类名} 。<p> 如：java:comp/env/TraderSchema/Registry/Registry
     * @param refClass EJBHome的原对象类型，一般都是java.rmi.Remote类派生的类。
     * @return 所查找到对象的引用。
     * @exception UnsupportedOperationException
     */
    public static Object lookup(String jndiName, Class refClass)
    {
        System.out.println("查找数据源" + jndiName);
        if (jndiName == null)
        {
            return null;
        }
        // A DataSource is looked up in a fresh InitialContext under the component environment,
        // e.g. "jdbc/Main" becomes "java:comp/env/jdbc/Main". On any failure the trace is printed
        // and the generic path below runs with the prefixed name.
        if (refClass.equals(DataSource.class))
        {
            if (!jndiName.startsWith("java:comp/env/"))
            {
                jndiName = "java:comp/env/" + jndiName;
            }
            try
            {
                Context ic = new InitialContext();
                return ic.lookup(jndiName);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        // The generic path uses the cached context and narrows the result to refClass. A
        // NamingException is logged with the name, type and root cause, then rethrown as an
        // unchecked UnsupportedOperationException.
        try
        {
            Context ctx = getInitialContext();
            Object ref = ctx.lookup(jndiName);
            return PortableRemoteObject.narrow(ref, refClass);
        }
        catch (NamingException e)
        {
            String msg = "[JNDIUtil.lookup] 使用JNDI查找对象时异常，命名请求:'" + jndiName + "',对象类型：'" + refClass.getName() + "'。"
                    + "\r\n" + e.getMessage() + "\r\n" + e.getRootCause();
            System.err.println(msg);
            e.printStackTrace(System.err);
            throw new UnsupportedOperationException(msg);
        } // catch
    }

    /**
     * 建立在BEA WebLogic Server上的JNDI上下文。
     */
    private static Context getInitialContext_Weblogic() throws NamingException
    {
        String url = "t3://" + IP + ":" + (PORT == 0 ? 7001 : PORT);

        String user = null;
        String password = null;

        Properties properties = null;
        Debug.println("[JNDIUtil.getInitialContext_Weblogic] 初始化BEA WebLogic Server的JNDI上下文 '" + url + "'.");
        try
        {
            properties = new Properties();
            properties.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
            properties.put(Context.PROVIDER_URL, url);
            // Credentials are added only when user is set, and a null password is sent as an empty
            // string.
            if (user != null)
            {
                properties.put(Context.SECURITY_PRINCIPAL, user);
                properties.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
            }
            return new InitialContext(properties);
        }
        catch (NamingException e)
        {
            Log.println("无法建立JNDI服务的上下文，服务器为BEA WebLogic，位置为'" + url + "'，请检查相应的服务是否已经启动。");
            // Logs a hint and rethrows, so getInitialContext leaves its cache empty.
            throw e;
        }
    }

    /**
     * 建立在IBM WebShere上的JNDI上下文。
     */
    private static Context getInitialContext_Websphere() throws NamingException
    {
        String url = "corbaloc:iiop:" + IP + ":" + (PORT == 0 ? 2809 : PORT);

        System.out.println("[JNDIUtil.getInitialContext_Websphere]初始化IBM WebSphere Server的JNDI上下文...");
        Properties properties = null;
        try
        {
            properties = new Properties();
            properties.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
            properties.put(Context.PROVIDER_URL, url);
            // 为应用服务器实现提供附加的命名支持
            properties.put(Context.URL_PKG_PREFIXES, "com.ibm.ws.naming");
            return new InitialContext(properties);
        }
        catch (NamingException e)
        {
            Log.println("无法建立JNDI服务的上下文，服务器为IBM WebSphere，位置为'" + url + "'，请检查相应的服务是否已经启动。");
            throw e;
        }
    }

    /**
     * 建立Inprise的服务的JNDI上下文。
     */
    private static Context getInitialContext_Inprise() throws NamingException
    {
        String url = "t3://" + IP + ":" + PORT;
        String user = null;
        String password = null;

        Properties properties = null;
        try
        {
            properties = new Properties();
            properties.put(Context.INITIAL_CONTEXT_FACTORY,
                    "weblogic.jndi.WLInitialContextFactory");
            properties.put(Context.PROVIDER_URL, url);
            if (user != null)
            {
                properties.put(Context.SECURITY_PRINCIPAL, user);
                properties.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
            }
            return new InitialContext(properties);
        }
        catch (NamingException e)
        {
            Log.println("Unable to connect to Inprise AppServer at " + url);
            Log.println("Please make sure that the server is running.");
            throw e;
        }
    }

    /**
     * 建立Tmax JEUS服务器的JNDI上下文。
     */
    private static Context getInitialContext_JEUS() throws NamingException
    {
        String url = IP + ":" + PORT;
        String user = null;
        String password = null;

        Properties properties = null;
        try
        {
            properties = new Properties();
            properties.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");
            properties.put(Context.PROVIDER_URL, url);
            if (user != null)
            {
                properties.put(Context.SECURITY_PRINCIPAL, user);
                properties.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
            }
            return new InitialContext(properties);
        }
        catch (NamingException e)
        {
            Log.println("Unable to connect to JEUS at " + url);
            Log.println("Please make sure that the server is running.");
            throw e;
        }
    }

    /**
     * 本方法用作测试用，打印当前的JNDI配置。
     */
    public static void main(String[] args)
    {
        System.out.println(
                "[" + FACTORY + "]"
                        + getServerText(FACTORY)
                        + "@" + IP + ":" + PORT
        );
    } // main
}

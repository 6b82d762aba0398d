/*
 * Wraps a log4j Logger so callers log through one object per class. The static instance factories
 * name the logger after a class, or after an object's runtime class, and every level method passes
 * its message and any throwable to that logger unchanged.
 */
package com.fennobex.util;

import org.apache.log4j.Logger;

public class LogUtil {
    /**
     * Stays null only when built through the private no-argument constructor; both factories pass
     * in a logger.
     */
    private Logger logger = null;

    private LogUtil(Logger logger) {
        super();
        if (logger != null) {
            this.logger = logger;
        }
    }

    private LogUtil() {
        super();
    }

    public Logger getLogger() {
        return logger;
    }

    public static LogUtil instance(Class pclass) {
        return new LogUtil(Logger.getLogger(pclass));
    }

    /**
     * Uses o's runtime class, so a subclass instance gets a logger named after the subclass.
     */
    public static LogUtil instance(Object o) {
        return new LogUtil(Logger.getLogger(o.getClass()));
    }

    public void debug(Object o, Throwable e) {
        this.getLogger().debug(o, e);
    }

    public void debug(Object o) {
        this.getLogger().debug(o);
    }

    public void error(Object o, Throwable e) {
        this.getLogger().error(o, e);
    }

    public void error(Object o) {
        this.getLogger().error(o);
    }

    public void fatal(Object o, Throwable e) {
        this.getLogger().fatal(o, e);
    }

    public void fatal(Object o) {
        this.getLogger().fatal(o);
    }

    public void info(Object o, Throwable e) {
        this.getLogger().info(o, e);
    }

    public void info(Object o) {
        this.getLogger().info(o);
    }

    public void trace(Object o, Throwable e) {
        this.getLogger().trace(o, e);
    }

    public void trace(Object o) {
        this.getLogger().trace(o);
    }

    public void warn(Object o, Throwable e) {
        this.getLogger().warn(o, e);
    }

    public void warn(Object o) {
        this.getLogger().warn(o);
    }

    public void inform(Object o) {
        inform(o, '~');
    }

    /**
     * Logs three info lines: 50 copies of c, then c, a space and o, then the 50 copies again;
     * inform("x") logs a row of 50 tildes, "~ x", and another row of tildes.
     */
    public void inform(Object o, char c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 50; i++) {
            b.append(c);
        }
        String s = b.toString();
        this.info(s);
        this.info(c + " " + o);
        this.info(s);
    }
}

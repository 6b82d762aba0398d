/*
 * Uses reflection on one target class to create instances and fill them from string data.
 * parseValue converts a string to Integer, Double, Boolean, Long, Float or Date for a given type.
 * get creates an instance and passes each map value through parseValue to the matching setter.
 * Each path that builds an object calls newInstance, so the class needs an accessible no-argument
 * constructor.
 */
package com.fennobex.util.parse;

import com.fennobex.Text;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

public class ParseClass {
    public final String SET = "set";
    private Class objectClass;

    public ParseClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    public ParseClass(Object object) {
        this.objectClass = object.getClass();
    }

    /**
     * A name that cannot be loaded only prints the stack trace and leaves objectClass null.
     */
    public ParseClass(String className) {
        Class c = null;

        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        this.objectClass = c;
    }

    /**
     * Creates a new instance on every call and invokes the named public no-argument method on it;
     * a null parameter array means no parameters. Any failure is printed and null is returned.
     */
    public Object getPropertyValue(String methodName) {
        Method method = null;
        Object value = null;

        try {
            Object object = this.objectClass.newInstance();
            method = this.objectClass.getMethod(methodName, null);
            value = method.invoke(object, null);
        } catch (NoSuchMethodException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public Class getType() {
        return this.objectClass;
    }

    public Object parseValue(Object value) {
        return parseValue(value, this.objectClass);
    }

    /**
     * isInstance is false for every primitive class, so a boxed Integer 42 with int.class returns
     * null, while "42" with int.class returns Integer 42.
     */
    public Object parseValue(Object value, Class type) {
        if (type.isInstance(value)) {
            return value;
        }
        
        Object r = null;

        // Any other non-string value gives null. A malformed number string throws
        // NumberFormatException, and a Boolean target gives true only for "true" in any case.
        if (value instanceof String) {
            String s = (String) value;

            if ((type == Integer.TYPE) || (type.equals(Integer.class))) {
                r = new Integer(s);
            } else if ((type == Double.TYPE) || (type.equals(Double.class))) {
                r = new Double(s);
            } else if ((type == Boolean.TYPE) || (type.equals(Boolean.class))) {
                r = new Boolean(s);
            } else if ((type == Long.TYPE) || (type.equals(Long.class))) {
                r = new Long(s);
            } else if ((type == Float.TYPE) || (type.equals(Float.class))) {
                r = new Float(s);
            } else if (type.equals(Date.class)) {
                r = Text.getDateTime(s);
            } 
        }
        
        return r;
    }

    /**
     * Each public one-argument setter reads the map key made by dropping "set" and lowering the next letter, so
     * setUserName reads "userName". A null converted value skips that setter.
     */
    public Object get(Map map) throws Exception {
        Object o = this.objectClass.newInstance();
        Method[] m = o.getClass().getMethods();
  
        for (int i = 0; i < m.length; i++) {
            String methodName = m[i].getName();

            if (methodName.startsWith(this.SET) && m[i].getParameterTypes().length == 1) {
                String field = methodName.replaceFirst(this.SET, "");
                String key = field.substring(0, 1).toLowerCase() +
                    field.substring(1);
                Object value = parseValue(map.get(key), m[i].getParameterTypes()[0]);

                if (value != null) {
                    // invoke unboxes the wrapper for a primitive parameter such as setAge(int).
                    m[i].invoke(o, value);
                }
            }
        }
        return o;
    }
}

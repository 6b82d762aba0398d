/*
 * Declares access to bean properties by name: single-property checks, reads and writes, plus bulk
 * conversion between a bean and a raw Map in both directions. Each bulk operation takes its
 * property names in one of two ways, an array or fixed overloads of one to ten names. Each also
 * comes in a ByProperty form and an ExcludeProperty form. The describe methods return a Map and
 * the populate methods take one, so a Map from describe can be passed straight to populate as its
 * properties argument.
 */
package com.fennobex.util;

import java.util.Map;

/**
 * Package-private, so only types in com.fennobex.util can implement or refer to it; its methods
 * are implicitly public and abstract, so implementations must declare them public.
 */
interface ReflectBean {
    /**
     * Takes the bean instance rather than its class, so an implementation can answer for each
     * object separately.
     */
    boolean hasWritableProperty(Object bean, String name);

    boolean hasReadableProperty(Object bean, String name);

    /**
     * getProperty/setProperty and getObject/setObject have the same signatures, so only the method
     * name picks a pair; values go in and out as Object, and the caller does any cast.
     */
    Object getProperty(Object bean, String name);

    void setProperty(Object bean, String name, Object value);

    Object getObject(Object bean, String name);

    void setObject(Object bean, String name, Object value);

    /**
     * Raw Map with no type parameters: keys and values are unchecked Object, so callers cast the
     * entries they read back.
     */
    Map describe(Object bean);

    /**
     * Array form of the name list; the one-to-ten-name overloads below make the same call for
     * short fixed lists, and callers with more than ten names or a list built at run time must use
     * this form.
     */
    Map describeByProperty(Object bean, String[] propertyNames);

    /**
     * Fixed-arity overloads for one to ten names; adding an eleventh name at a call site means
     * switching to the array form, and an implementation has to define all ten overloads as well
     * as the array one.
     */
    Map describeByProperty(Object bean, String propertyName1);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5,
                           String propertyName6);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5,
                           String propertyName6, String propertyName7);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5,
                           String propertyName6, String propertyName7,
                           String propertyName8);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5,
                           String propertyName6, String propertyName7,
                           String propertyName8, String propertyName9);

    Map describeByProperty(Object bean, String propertyName1,
                           String propertyName2, String propertyName3,
                           String propertyName4, String propertyName5,
                           String propertyName6, String propertyName7,
                           String propertyName8, String propertyName9,
                           String propertyName10);

    /**
     * Same layout as the describeByProperty family, with an array form plus one-to-ten-name
     * overloads, but named for the properties to leave out rather than keep.
     */
    Map describeExcludeProperty(Object bean, String[] propertyNames);

    Map describeExcludeProperty(Object bean, String propertyName1);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5,
                                String propertyName6);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5,
                                String propertyName6, String propertyName7);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5,
                                String propertyName6, String propertyName7,
                                String propertyName8);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5,
                                String propertyName6, String propertyName7,
                                String propertyName8, String propertyName9);

    Map describeExcludeProperty(Object bean, String propertyName1,
                                String propertyName2, String propertyName3,
                                String propertyName4, String propertyName5,
                                String propertyName6, String propertyName7,
                                String propertyName8, String propertyName9,
                                String propertyName10);

    /**
     * Goes from Map to bean, the opposite direction of describe; it returns nothing to the caller.
     */
    void populate(Object bean, Map properties);

    /**
     * Array form of the names for populating; as with describe, the fixed overloads that follow
     * stop at ten names.
     */
    void populateByProperty(Object bean, Map properties,
                            String[] propertyNames);

    /**
     * Each overload keeps bean and properties as its first two parameters and adds one to ten
     * names after them, like the describe overloads shifted one position to the right.
     */
    void populateByProperty(Object bean, Map properties, String propertyName1);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5, String propertyName6);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5, String propertyName6,
                            String propertyName7);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5, String propertyName6,
                            String propertyName7, String propertyName8);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5, String propertyName6,
                            String propertyName7, String propertyName8,
                            String propertyName9);

    void populateByProperty(Object bean, Map properties,
                            String propertyName1, String propertyName2,
                            String propertyName3, String propertyName4,
                            String propertyName5, String propertyName6,
                            String propertyName7, String propertyName8,
                            String propertyName9, String propertyName10);

    /**
     * Exclude counterpart of populateByProperty, with the same layout: bean, Map, then an array or
     * one to ten names.
     */
    void populateExcludeProperty(Object bean, Map properties,
                                 String[] propertyNames);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5, String propertyName6);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5, String propertyName6,
                                 String propertyName7);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5, String propertyName6,
                                 String propertyName7, String propertyName8);

    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5, String propertyName6,
                                 String propertyName7, String propertyName8,
                                 String propertyName9);

    /**
     * Ten names is the largest fixed overload in every family, so each family has eleven
     * signatures counting the array form.
     */
    void populateExcludeProperty(Object bean, Map properties,
                                 String propertyName1, String propertyName2,
                                 String propertyName3, String propertyName4,
                                 String propertyName5, String propertyName6,
                                 String propertyName7, String propertyName8,
                                 String propertyName9, String propertyName10);
}

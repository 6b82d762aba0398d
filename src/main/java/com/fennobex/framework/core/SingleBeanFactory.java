/*
 * Keeps one Spring ApplicationContext in a static field, reachable through the eager singleton
 * from getInstance. When Spring calls setApplicationContext, the first context, or the same one
 * passed again, is stored and any other is refused. For a refused refreshable config context,
 * getFieldValue reads its private configLocations through getDeclaredField and makeAccessible, the
 * thread sleeps, and the file names are logged as clues.
 */
package com.fennobex.framework.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractRefreshableConfigApplicationContext;
import org.springframework.util.Assert;

/**
 * 持有唯一的spring上下文环境; 检测到第二个上下文环境时阻塞启动并记录可疑的配置文件.
 */
public class SingleBeanFactory implements ApplicationContextAware, InitializingBean {
  private Logger logger = LoggerFactory.getLogger(SingleBeanFactory.class);

  private static SingleBeanFactory instance = new SingleBeanFactory();

  private static ApplicationContext applicationContext;

  private SingleBeanFactory() {
  }

  public static SingleBeanFactory getInstance() {
    return instance;
  }

  /**
   * 通过反射, 获取指定目标对象的属性
   *
   * @param object
   * @param fieldName
   * @return
   */
  private Object getFieldValue(final Object object, final String fieldName) {
    // A missing field throws rather than returning null; a null result comes from a null field
    // value or from a logged IllegalAccessException.
    Field field = getDeclaredField(object, fieldName);

    if (field == null) {
      throw new IllegalArgumentException("Could not find field [" + fieldName
              + "] on target [" + object + "]");
    }

    makeAccessible(field);

    Object result = null;
    try {
      result = field.get(object);
    }
    catch (IllegalAccessException e) {
      logger.error("不可能抛出的异常{}", e.getMessage());
    }
    return result;
  }

  /**
   * 循环向上转型, 获取对象的DeclaredField.
   */
  private Field getDeclaredField(final Object object, final String fieldName) {
    Assert.notNull(object, "object不能为空");
    return getDeclaredField(object.getClass(), fieldName);
  }

  /**
   * 循环向上转型, 获取对象的DeclaredField.
   */
  @SuppressWarnings("unchecked")
  private Field getDeclaredField(final Class clazz, final String fieldName) {
    Assert.notNull(clazz, "clazz不能为空");
    Assert.hasText(fieldName, "fieldName");

    // Checks the class itself, then each superclass, so a private field declared on a parent is
    // found; the walk stops before Object.
    for (Class superClass = clazz; superClass != Object.class; superClass = superClass.getSuperclass()) {
      try {
        return superClass.getDeclaredField(fieldName);
      }
      catch (NoSuchFieldException e) {
        // 字段不在当前类中, 继续向上查找
      }
    }
    return null;
  }

  /**
   * 强制转换fileld可访问.
   */
  private void makeAccessible(final Field field) {
    // Fields that are public on a public class are left untouched.
    if (!Modifier.isPublic(field.getModifiers())
            || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
      field.setAccessible(true);
    }
  }

  /*
  * (non-Javadoc)
  *
  * @see
  * org.springframework.context.ApplicationContextAware#setApplicationContext
  * (org.springframework.context.ApplicationContext)
  */
  public void setApplicationContext(ApplicationContext applicationContext)
          throws BeansException {
    if (SingleBeanFactory.applicationContext == null // 单件模式,防止BeanFactory被多次实例化
            || SingleBeanFactory.applicationContext == applicationContext) // 同一上下文刷新时再次传入
    {
      SingleBeanFactory.applicationContext = applicationContext;
    }
    else {
      // For any other kind of context, the second context is ignored with no log and no delay.
      if (!(applicationContext instanceof AbstractRefreshableConfigApplicationContext)) {
        return;
      }

      StringBuffer sb = new StringBuffer();

      try {
        String[] configLocations = (String[]) getFieldValue(applicationContext, "configLocations");

        for (int i = 0; i < configLocations.length; i++) {
          String fileName = configLocations[i];
          sb.append(fileName + ",");
        }
        // Sleeps 9,999,999 ms, about 2.8 hours, holding up the thread that is starting the second
        // context.
        Thread.sleep(9999999L);
      }
      catch (Throwable t) {
        logger.error(t.getMessage(), t);
      }
      finally {
        // Each collected location is followed by a comma, e.g. a.xml,b.xml, in the message.
        logger.error("系统无法启动,检查到第二个spring上下文环境," +
                "系统只允许有一个上下文环境," +
                "检查类的static{}代码段有无加载spring上下文环境的逻辑,可疑文件" + sb.toString() +
                "做为线索可在源码中搜索这些文件以查找原因." +
                "提示:多数情况下由static静态代码段引起的,静态代码段在类的加载过程中即执行了.spring的AutowiredAnnotationBeanPostProcessor配置错误可能引起一些单元测试类的加载,导致重复加载了spring环境");
      }
    }
  }

  public ApplicationContext getApplicationContext() {
    return applicationContext;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {
  }

}

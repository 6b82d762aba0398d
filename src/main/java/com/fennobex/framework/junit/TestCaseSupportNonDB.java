/*
 * Same shared-context setup as the transactional base test, but without sessions or transactions:
 * runBare builds the static Spring context on first use, fetches the event server bean, then runs
 * the test. Its static fields are separate from TestCaseSupport's, so each base class builds its
 * own context.
 */
package com.fennobex.framework.junit;

import com.fennobex.framework.server.EventServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 不需要进行持久层操作的测试类 , 本类不启动事务环境...
 *
 */
public class TestCaseSupportNonDB extends TestCase {

  private static ClassPathXmlApplicationContext appContext = null;
  private static EventServer eventServer = null;

  /**
   * initializes the Spring application context, which is shared between all test
   * cases.
   */
  protected void init() throws Exception {


    // Only the first test builds the context; nstc-framework-config.xml is loaded before the
    // subclass's files.
    if (appContext == null) {

      List list = new ArrayList();
      list.add("nstc-framework-config.xml");
      list.addAll(Arrays.asList(this.getApplicationContextFiles()));

      appContext = new ClassPathXmlApplicationContext(
                  (String[]) list.toArray(new String[0]));
      eventServer = (EventServer) appContext.getBean("framework.eventServer");

    }
  }

  /**
   * 初始化spring环境后运行测试, 不开启事务
   */
  public void runBare() throws Throwable {
    init();

    super.runBare();


  }

  /**
   * 根据TestCaseSupportNonDB直接子类的包名第三段得到配置文件名 nstc-{模块}-config.xml
   *
   * @return
   */
  public String[] getApplicationContextFiles() {

    Class clazz = this.getClass();

    // Climbs to the class that directly extends this one, so deeper subclasses still use their
    // base class's package for the file name.
    while(!clazz.getSuperclass().equals(TestCaseSupportNonDB.class)){
      clazz = clazz.getSuperclass();
    }

    String packageName = clazz.getName();

    String[] packageNames = packageName.split("\\.");

    // Uses the third dot-separated segment of the direct subclass's full name, e.g.
    // com.fennobex.settle.FooTest gives nstc-settle-config.xml.
    return new String[]{"nstc-" + packageNames[2] + "-config.xml"};
  }

  protected EventServer getEventServer() {
    return eventServer;
  }

  public static ClassPathXmlApplicationContext getAppContext() {
    return appContext;
  }
}

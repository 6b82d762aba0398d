/*
 * Base JUnit 3 test case that builds one Spring context on first use and keeps it in static
 * fields, so later tests reuse it. It can also wrap each test in a Hibernate transaction. runBare
 * calls init first, so the static beans are set before any transaction step. Subclasses opt in by
 * overriding isStartTransaction and can replace getApplicationContextFiles, whose default picks a
 * module config file from the direct subclass's package.
 */
package com.fennobex.framework.junit;

import com.fennobex.framework.orm.hibernate3.OpenSessionTemplate;
import com.fennobex.framework.server.EventServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.hibernate.Session;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TestCaseSupport extends TestCase {
  private static ClassPathXmlApplicationContext appContext = null;
  private static EventServer eventServer = null;
  private static OpenSessionTemplate openSessionTemplate;
  private static PlatformTransactionManager transactionManager;

  /**
   * initializes the Spring application context, which is shared between all test
   * cases.
   */
  protected void init() throws Exception {
    // The null check makes only the first test build the context; the config list is always
    // nstc-framework-config.xml followed by the subclass's files.
    if (appContext == null) {

      List list = new ArrayList();
      list.add("nstc-framework-config.xml");
      list.addAll(Arrays.asList(this.getApplicationContextFiles()));
      appContext = new ClassPathXmlApplicationContext(
              (String[]) list.toArray(new String[0]));
      eventServer = (EventServer) appContext.getBean("framework.eventServer");
      openSessionTemplate = (OpenSessionTemplate) appContext.getBean("framework.openSessionTemplate");
      // The bean must be a HibernateTransactionManager, or the cast throws while init runs.
      transactionManager = (HibernateTransactionManager) appContext.getBean("framework.hibernateTxManager");
    }
  }

  /**
   * 由具体测试类决定是否启动事务
   *
   * @return
   */
  public boolean isStartTransaction() {
    return false;
  }

  /**
   * 每个测试案例开始事务
   */
  public void runBare() throws Throwable {
    init();
    if (!isStartTransaction()) {
      super.runBare();
      return;
    }

    // The flag returned here is handed back to releaseSession in finally, so the session is
    // released the way it was opened.
    boolean participate = openSessionTemplate.openSession();

    Session session = openSessionTemplate.getCurrentSession();

    TransactionStatus transactionStatus = null;

    // 取得已经打开的session 并且事务是激活状态
    boolean isOtherTransactionManager = false;
    // If the current session already has an active transaction, commit and rollback are left to
    // whoever started it, and this method only runs the test.
    if (session != null && session.getTransaction().isActive()) {
      isOtherTransactionManager = true;
    }
    else {
      transactionStatus =
              transactionManager.getTransaction(new DefaultTransactionDefinition());
      for (int i = 0; i < 5; i++) {
        System.out.println("提醒: TestCaseSupport将自动为所有单元测试方法开启事务.不能保证事务和真实运行环境相同.");
      }
      System.out.println("开启事务" + session.getTransaction().hashCode());
    }

    try {
      super.runBare();
      if (!isOtherTransactionManager) {
        transactionManager.commit(transactionStatus);
        System.out.println("提交事务" + session.getTransaction().hashCode());
      }
    }
    catch (Throwable t) {
      if (!isOtherTransactionManager) {
        // Skipped when the status is already completed, as after a commit attempt that threw.
        if (!transactionStatus.isCompleted()) {
          System.out.println("回滚事务" + session.getTransaction().hashCode());
          transactionManager.rollback(transactionStatus);
        }
      }
      // The original failure is rethrown so JUnit still reports it after the rollback.
      throw t;
    }
    finally {
      openSessionTemplate.releaseSession(participate);
    }

  }

  /**
   * 根据TestCaseSupport直接子类的包名第三段得到配置文件名 nstc-{模块}-config.xml
   *
   * @return
   */
  public String[] getApplicationContextFiles() {
    Class clazz = this.getClass();

    while (!clazz.getSuperclass().equals(TestCaseSupport.class)) {
      clazz = clazz.getSuperclass();
    }

    String packageName = clazz.getName();

    String[] packageNames = packageName.split("\\.");

    // E.g. com.fennobex.settle.FooTest splits to [com, fennobex, settle, FooTest] and gives
    // nstc-settle-config.xml; a name with fewer than three segments throws.
    return new String[]{"nstc-" + packageNames[2] + "-config.xml"};
  }

  protected EventServer getEventServer() {
    return eventServer;
  }

  public static ClassPathXmlApplicationContext getAppContext() {
    return appContext;
  }
}

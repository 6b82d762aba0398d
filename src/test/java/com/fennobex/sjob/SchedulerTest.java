/*
 * Drives the Scheduler through XML plan files written into target/sjob, with RecordingAction as
 * every job's action, so each run appears in RUNS. plan wraps job elements in a job-define
 * document under a unique file name, and job builds one element. scheduler builds a Scheduler
 * whose StreamMonitor logs into the same directory and loads the plan. Tests either call execute
 * on the test thread, rewinding a plan's last run time to make it due, or start run on another
 * thread and wait on RUNS.
 */
package com.fennobex.sjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

public class SchedulerTest {
	/**
	 * Deleted and recreated before each test, so log file numbering restarts at t_0001.
	 */
	private final File dir = new File("target/sjob");
	private final String action = RecordingAction.class.getName();

	@Before
	public void clean() throws Exception {
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		// RUNS is static, so it is cleared to make counts start at zero.
		RecordingAction.RUNS.clear();
	}

	private String plan(String jobs) throws Exception {
		// nanoTime in the name keeps several plans in one test from overwriting each other.
		File f = new File(dir, "plan" + System.nanoTime() + ".xml");
		FileUtils.writeStringToFile(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<job-define>" + jobs + "</job-define>", "UTF-8");
		return f.getPath();
	}

	private String job(String id, String type, String interval) {
		// For example, job("B", "BY_TIMES", "<interval .../>") gives id B, name nB, a msg
		// parameter mB and a BY_TIMES plan holding that interval.
		return "<job id=\"" + id + "\" name=\"n" + id + "\" action=\"" + action + "\"><parameter name=\"msg\" value=\"m" + id
				+ "\"/><plan type=\"" + type + "\">" + interval + "</plan></job>";
	}

	private Scheduler scheduler(String planFile, boolean multi) throws Exception {
		// multi true makes the scheduler run each job on its own thread.
		Scheduler s = SchedulerBuilder.getScheduler(new SimpleFactory(), new StreamMonitor("t", dir.getPath(), "log"), multi);
		s.loadPlan(planFile);
		return s;
	}

	private static Date ago(int seconds) {
		return new Date(System.currentTimeMillis() - seconds * 1000L);
	}

	/** a window that holds the next minutes, or, late in the day, the earlier ones */
	private static String windowWithoutNow() {
		// At 14:10 this gives start 1440 and end 2359; at 23:40 it gives 0000 to 2310; either way
		// the current time is outside the window, so job X never runs.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("HHmm");
		if (c.get(Calendar.HOUR_OF_DAY) < 23) {
			c.add(Calendar.MINUTE, 30);
			return "<interval start=\"" + f.format(c.getTime()) + "\" end=\"2359\">1</interval>";
		}
		c.add(Calendar.MINUTE, -30);
		return "<interval start=\"0000\" end=\"" + f.format(c.getTime()) + "\">1</interval>";
	}

	@Test
	public void plansRunByTheirTypesWithTheirParameters() throws Throwable {
		Scheduler s = scheduler(plan(job("O", "ONCE", "") + job("D", "EACHDAY_ONCE", "<interval start=\"0000\" end=\"2359\"/>")
				+ job("B", "BY_TIMES", "<interval start=\"0000\" end=\"2359\">1</interval>")
				+ job("M", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"1\">5</interval>")
				+ job("X", "BY_TIMES", windowWithoutNow())), false);
		// The first execute runs O, D, B and M in file order, and the second runs nothing, since
		// none has come due again yet, giving four entries.
		s.execute();
		s.execute();
		assertEquals(4, RecordingAction.RUNS.size());
		assertTrue(((String) RecordingAction.RUNS.get(0)).startsWith("O:mO@main#"));
		Plan[] p = s.getPlans();
		// one instance per job
		String instance = ((String) RecordingAction.RUNS.get(2)).replaceAll(".*#", "");
		// The plans follow file order O, D, B, M, X, so p[2] is B; moving its last run 2 s back
		// passes its 1 s interval, making entry 4 B's run on the same instance.
		p[2].setLastOccurTime(ago(2));
		s.execute();
		assertTrue(((String) RecordingAction.RUNS.get(4)).equals("B:mB@main#" + instance));
		// the next day, the daily plan is due again
		p[1].setLastOccurTime(ago(24 * 3600));
		// Moving D's last run a day back makes the daily plan due, producing entry 5 and six in
		// all.
		s.execute();
		assertEquals("D:mD", ((String) RecordingAction.RUNS.get(5)).replaceAll("@.*", ""));
		assertEquals(6, RecordingAction.RUNS.size());
	}

	@Test
	public void mainRunsThePlanFileGivenOnTheCommandLine() throws Exception {
		new File("log").mkdirs();
		final String file = plan(job("C", "ONCE", ""));
		Thread t = new Thread(new Runnable() {
			public void run() {
				SchedulerBuilder.main(new String[] { file });
			}
		});
		// A daemon thread, so the scheduler loop inside main cannot keep the JVM alive; the wait
		// below allows up to 50 times 100 ms.
		t.setDaemon(true);
		t.start();
		synchronized (RecordingAction.RUNS) {
			for (int i = 0; i < 50 && RecordingAction.RUNS.isEmpty(); i++)
				RecordingAction.RUNS.wait(100);
		}
		assertTrue(RecordingAction.RUNS.toString(), ((String) RecordingAction.RUNS.get(0)).startsWith("C:mC@"));
	}

	@Test
	public void intervalsCountWholeSecondsPastTheirText() throws Throwable {
		Scheduler s = scheduler(plan(job("B", "BY_TIMES", "<interval start=\"0000\" end=\"2359\">3</interval>")
				+ job("M", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"2\">5</interval>")), false);
		Plan[] p = s.getPlans();
		// Traced: B with interval 3 last run 3 s ago and M with 5 last run 5 s ago are not yet
		// due; at 4 s and 6 s both run, so an interval must be strictly exceeded.
		p[0].setLastOccurTime(ago(3));
		p[1].setLastOccurTime(ago(5));
		s.execute();
		assertEquals(0, RecordingAction.RUNS.size());
		p[0].setLastOccurTime(ago(4));
		p[1].setLastOccurTime(ago(6));
		s.execute();
		assertEquals(2, RecordingAction.RUNS.size());
	}

	@Test
	public void multiDayPlansRunOnEveryDaysPlusOneThDay() throws Throwable {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// Y with days=1 started yesterday is not due, while T with days=2 started three days ago
		// is, so a plan runs every days+1 days.
		String yesterday = f.format(ago(24 * 3600)), threeDaysAgo = f.format(ago(3 * 24 * 3600));
		Scheduler s = scheduler(plan(job("Y", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"1\" date=\"" + yesterday + "\"/>")
				+ job("T", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"2\" date=\"" + threeDaysAgo + "\"/>")), false);
		s.execute();
		assertEquals(1, RecordingAction.RUNS.size());
		assertTrue(((String) RecordingAction.RUNS.get(0)).startsWith("T:"));
	}

	@Test
	public void multiThreadModeRunsEachJobOnItsOwnThread() throws Throwable {
		// The expected thread name is "sjob-" plus the job id.
		Scheduler s = scheduler(plan(job("P", "ONCE", "") + job("Q", "ONCE", "")), true);
		s.execute();
		synchronized (RecordingAction.RUNS) {
			for (int i = 0; i < 50 && RecordingAction.RUNS.size() < 2; i++)
				RecordingAction.RUNS.wait(100);
		}
		assertEquals(2, RecordingAction.RUNS.size());
		assertTrue(RecordingAction.RUNS.toString(), RecordingAction.RUNS.toString().contains("P:mP@sjob-P#"));
	}

	@Test
	public void monitorWritesANewLogFileForEachStartAndLogsAFailingJob() throws Exception {
		// Here the fail parameter is given as element text, not a value attribute; only G appears
		// in RUNS, which shows that F threw and the scheduler went on to G.
		final Scheduler s = scheduler(plan("<job id=\"F\" name=\"bad\" action=\"" + action
				+ "\"><parameter name=\"fail\">yes</parameter><plan type=\"ONCE\"/></job>" + job("G", "ONCE", "")), false);
		// A second monitor with the same prefix takes the next number, so t_0002.log exists and
		// the scheduler's own log is t_0001.log.
		new StreamMonitor("t", dir.getPath(), "log");
		Thread t = new Thread(new Runnable() {
			public void run() {
				s.run();
			}
		});
		t.setDaemon(true);
		t.start();
		synchronized (RecordingAction.RUNS) {
			for (int i = 0; i < 50 && RecordingAction.RUNS.isEmpty(); i++)
				RecordingAction.RUNS.wait(100);
		}
		assertEquals(1, RecordingAction.RUNS.size());
		assertTrue(new File(dir, "t_0002.log").isFile());
		String log = FileUtils.readFileToString(new File(dir, "t_0001.log"), "GBK");
		assertTrue(log, log.contains("job F failed"));
	}

	@Test
	public void writtenBackPlansLoadAgain() throws Exception {
		// Traced: days="3" reads back as 4 interval days and the count 9 as the interval, while
		// the start time written through setPlanItem is seen by a new DAO on the same root
		// element.
		String file = plan(job("M", "MULTIDAY_TIMES", "<interval start=\"0100\" end=\"0200\" days=\"3\" date=\"20240101000000\">9</interval>"));
		org.jdom.Element root = com.fennobex.util.XMLUtil.loadRootElement(file);
		PlanXmlDAO dao = new PlanXmlDAO(root);
		Plan p = dao.getPlan()[0];
		p.setStartTime("0300");
		dao.setPlanItem(p);
		Plan again = new PlanXmlDAO(root).getPlan()[0];
		assertEquals("0300", again.getStartTime());
		assertEquals(9, again.getInterval());
		assertEquals(4, again.getIntervalDays());
		assertEquals(p.getFirstRunTime(), again.getFirstRunTime());
	}

	@Test
	public void planFileErrorsNameTheJob() throws Exception {
		// Each job breaks one rule: A has no interval, B no count, C no days, D has days=0, and E
		// a date with month 13; each must fail with the plan-configuration error text.
		String[] bad = { job("A", "BY_TIMES", ""), job("B", "BY_TIMES", "<interval start=\"0000\" end=\"2359\"/>"),
				job("C", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\"/>"),
				job("D", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"0\"/>"),
				job("E", "MULTIDAY_TIMES", "<interval start=\"0000\" end=\"2359\" days=\"1\" date=\"20241340000000\"/>") };
		for (int i = 0; i < bad.length; i++) {
			try {
				new PlanXmlDAO(plan(bad[i])).getPlan();
				fail(bad[i]);
			}
			catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("作业计划配置有误"));
			}
		}
	}
}

/*
 * Checks the bean helpers (describe, populate, nested property access, sorting) and the cast and
 * reflection utilities on Person beans; each test builds its own data from ann() or literals, so
 * the tests share no state and may run in any order.
 */
package com.fennobex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BeansAndCastsTest {
	/**
	 * Returns a fresh two-level bean, ann aged 30 with friend bob aged 31, so a test can change
	 * the nested friend without affecting any other test.
	 */
	private Person ann() {
		Person p = new Person("ann", new Integer(30));
		p.setFriend(new Person("bob", new Integer(31)));
		return p;
	}

	@Test
	public void describeAndPopulateByAndExcludingProperties() throws Exception {
		Map all = BeanUtil.describe(ann());
		assertEquals("ann", all.get("name"));
		// Describe leaves out the class property that bean introspection reports for getClass.
		assertFalse(all.containsKey("class"));
		assertEquals(2, BeanHelper.describeByProperty(ann(), "name", "age").size());
		Map noFriend = BeanUtils.describeExcludeProperty(ann(), new String[] { "friend" });
		// Excluding friend leaves the other three properties; born is listed although it is null,
		// so describe keeps properties whose value is null.
		assertEquals(new java.util.HashSet(Arrays.asList("name", "age", "born")), noFriend.keySet());

		Map values = new HashMap();
		values.put("name", "cy");
		values.put("age", new Integer(5));
		// Person has no setter for this key, and the populate calls are expected to skip it rather
		// than fail.
		values.put("unknown", "x");
		assertEquals("cy", BeanHelper.populate(Person.class, values).getName());
		Person onlyName = BeanHelper.populateByProperty(Person.class, values, new String[] { "name" });
		// Only name is copied, so age stays null although the map holds 5.
		assertNull(onlyName.getAge());
		Person noName = BeanHelper.populateExcludeProperty(Person.class, values, new String[] { "name" });
		assertNull(noName.getName());
		assertEquals(new Integer(5), noName.getAge());
	}

	@Test
	public void nestedPropertiesAreReadAndWritten() {
		Person p = ann();
		assertEquals("bob", BeanUtil.getProperty(p, "friend.name"));
		BeanUtil.setProperty(p, "friend.age", new Integer(40));
		assertEquals(new Integer(40), p.getFriend().getAge());
		// The typed getter follows the same dotted path as BeanUtil and returns the value as the
		// requested class.
		assertEquals(new Integer(40), BeanHelper.getProperty(Integer.class, p, "friend.age"));
	}

	@Test
	public void sortingListsAndMapsWithTheBeanComparator() {
		List people = new ArrayList(Arrays.asList(new Person("b", new Integer(2)), new Person("a", new Integer(3)), new Person("c", new Integer(1))));
		// From ages 2, 3 and 1 the test expects a (age 3) first, so a true flag puts the largest
		// value first.
		BeanUtil.sortList(people, "age", true);
		assertEquals("a", ((Person) people.get(0)).getName());
		Map m = new HashMap();
		m.put("y", "1");
		m.put("x", "2");
		// Keys go in as y then x while their values are "1" and "2"; getting x before y shows the
		// map is ordered by key, not by value.
		assertEquals(Arrays.asList("x", "y"), new ArrayList(BeanUtil.sortMap(m).keySet()));
		// Each entry becomes its own map under the given names, so the first row has label x and
		// value "2".
		List rows = BeanUtil.mapToList(BeanUtil.sortMap(m), "label", "value");
		assertEquals("x", ((Map) rows.get(0)).get("label"));
		assertEquals("2", ((Map) rows.get(0)).get("value"));
	}

	@Test
	public void datesAreFormattedInsideDescribe() {
		Person p = ann();
		// GregorianCalendar counts months from 0, so month argument 1 is the second month, which
		// both formatted strings show as 02.
		p.setBorn(new GregorianCalendar(2001, 1, 3, 4, 5, 6).getTime());
		// Describe uses a date-only form here, while batchFormat below keeps the time of day as
		// well.
		assertEquals("2001-02-03", BeanHelper.describeDateStringByProperty(p, new String[] { "born" }).get("born"));
		Map row = new HashMap();
		row.put("t", p.getBorn());
		// batchFormat replaces Date values inside each map of the list in place; the row's t entry
		// is a string afterwards.
		FormatUtils.batchFormat(Arrays.asList(new Object[] { row }));
		assertEquals("2001-02-03 04:05:06", row.get("t"));
	}

	@Test
	public void castsConvertOrFallBack() {
		assertEquals(new Integer(1), CastUtil.castValue("1", Integer.class));
		assertEquals(new Double(2.5), CastUtil.castValue(new java.math.BigDecimal("2.5"), Double.class));
		assertEquals("7", CastUtil.castValue(new Integer(7), String.class));
		// Text that cannot be parsed gives null from the one-argument form and the supplied
		// default from the two-argument form.
		assertNull(CastUtil.toInteger("x"));
		assertEquals(new Integer(9), CastUtil.toInteger("x", new Integer(9)));
		// "1" reads as true, but "yes" is not recognized and falls back to the supplied default.
		assertEquals(Boolean.TRUE, CastUtil.toBoolean("1", Boolean.FALSE));
		assertEquals(Boolean.FALSE, CastUtil.toBoolean("yes", Boolean.FALSE));
		Date def = new Date(0);
		// Month 13 cannot be parsed, so the epoch default comes back unchanged.
		assertEquals(def, CastUtil.toDate("2001-13", def));
		assertEquals(new GregorianCalendar(2001, 0, 2).getTime(), CastUtil.toDate("2001-01-02"));
		// A string of only blanks counts as empty and becomes null.
		assertNull(CastUtil.toNotEmptyString(" "));
	}

	@Test
	public void collectionsAndReflection() throws Exception {
		HashMapExt row = new HashMapExt();
		row.put("a", "1");
		row.put("b", "2");
		// Values come out in the order of the key array, b then a, as one inner list per row.
		assertEquals(Arrays.asList(Arrays.asList("2", "1")), CollectionUtils.getMapValues(Arrays.asList(row), new Object[] { "b", "a" }));
		Person p = ann();
		// The private field is written and read directly, without going through the setter.
		ReflectionUtils.setFieldValue(p, "name", "zed");
		assertEquals("zed", ReflectionUtils.getFieldValue(p, "name"));
		// The property of each element is joined with the separator in list order, giving
		// "zed,bob".
		assertEquals("zed,bob", ReflectionUtils.fetchElementPropertyToString(Arrays.asList(p, p.getFriend()), "name", ","));
		// StringList's superclass is ArrayList<String>, so its first type argument is String;
		// Person extends plain Object with no type argument, and the lookup falls back to
		// Object.class.
		assertEquals(String.class, ReflectionUtils.getSuperClassGenricType(StringList.class));
		assertEquals(Object.class, ReflectionUtils.getSuperClassGenricType(Person.class));
	}

	/**
	 * A subclass records the type argument in its class file, which erasure would drop for a plain
	 * new ArrayList<String>().
	 */
	static class StringList extends ArrayList<String> {
	}
}

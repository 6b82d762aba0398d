/*
 * Exercises serialisation, text parsing, fixed-length byte records, truncation, templates, the
 * enum helpers and tree building; the file-based checks write under target, the enum test
 * registers an NSBaseEnum entry in shared static state, and the remaining checks build all their
 * data in place.
 */
package com.fennobex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fennobex.domain.ModuleVersion;
import com.fennobex.domain.NSBaseEnum;
import com.fennobex.domain.StringRecord;
import com.fennobex.framework.model.TreeNode;
import com.fennobex.framework.util.EasyStringBuilder;
import com.fennobex.framework.util.TreeUtils;
import com.fennobex.template.SimpleTemplate;
import com.fennobex.util.enums.EnumUtils;
import com.fennobex.util.enums.IntEnum;
import com.fennobex.util.enums.StringEnum;
import com.fennobex.util.parse.ParseClass;
import com.fennobex.util.parse.ParseRequest;
import com.fennobex.util.parse.ParseString;
import com.fennobex.util.parse.ParseStringtoArray;

public class TextsAndRecordsTest {
	@Test
	public void beansRoundTripThroughXmlAndJson() throws Exception {
		Person p = new Person("ann", new Integer(30));
		p.setFriend(new Person("bob", new Integer(31)));
		// The XML round trip rebuilds the nested friend as well as the top bean.
		Person back = (Person) SerialUtils.fromXML(SerialUtils.toXML(p));
		assertEquals("bob", back.getFriend().getName());
		assertEquals(new Integer(30), ((Person) SerialUtils.xmlDecode(SerialUtils.xmlEncode(p))).getAge());
		// The string form of the XML encoding has to keep non-Latin characters intact all the way
		// through decoding.
		assertEquals("张三", ((Person) SerialUtils.xmlDecode(SerialUtils.xmlEncode2Str(new Person("张三", null)))).getName());
		assertTrue(SerialUtils.toJson(p).contains("\"name\":\"ann\""));
		File f = new File("target/person.xml");
		// Saving and reading use the same path, so the read sees exactly the bean that was
		// written.
		SerializUtil.saveToFileAsXml(p, f.getPath());
		assertEquals("ann", ((Person) SerializUtil.readFromXmlFile(f.getPath())).getName());
		assertTrue(XMLUtil.formatXML("<a><b>x</b></a>").contains("<b>x</b>"));
	}

	@Test
	public void parsingTextRequestsAndMaps() throws Exception {
		assertEquals(new Integer(12), ParseString.getInteger("12"));
		// The text between the first pair of braces comes back without the braces.
		assertEquals("Kmh", ParseString.findBracketValue("speed {Kmh} now"));
		assertArrayEquals(new int[] { 1, 2, 3 }, ParseStringtoArray.toIntArray("1,2,3"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("n", "5");
		assertEquals(5, new ParseRequest(request).parseInt("n"));
		Map m = new HashMap();
		m.put("name", "cy");
		m.put("age", "7");
		// A trailing ".0" fraction, the shape of a timestamp's text form, must still parse into
		// born.
		m.put("born", "2001-02-03 04:05:06.0");
		// ParseClass converts each string value to its property's type, so "7" becomes Integer 7.
		Person p = (Person) new ParseClass(Person.class).get(m);
		assertEquals(new Integer(7), p.getAge());
		assertEquals(new GregorianCalendar(2001, 1, 3, 4, 5, 6).getTime(), p.getBorn());
	}

	@Test
	public void fixedLengthRecordsCountBytesAndKeepDoubleByteCharactersWhole() {
		// Widths count bytes and "*" pads: "ab" takes 2 of 3 bytes and gets one pad, while 中文字
		// needs 6 bytes, so only 中文 fits in 4 because a double-byte character counts two.
		FixedLengthRecord r = new FixedLengthRecord(new int[] { 3, 4 }, "*");
		r.addValue("ab");
		r.addValue("中文字");
		assertEquals("ab*中文", r.getRecordString());
		// 中文 needs four bytes; with three available, 中 takes two and the last byte becomes "*"
		// rather than half of 文.
		assertEquals("中*", TextFormat.fixStringEndWithELide("中文", 3, "*"));
		FixedLengthRecord parsed = new FixedLengthRecord(new int[] { 2, 4, 2 });
		// Widths 2, 4 and 2 cut 中 (2 bytes), then "ab中" (2 + 2), then "x", which is shorter than
		// its width but still comes back as the last value.
		parsed.setRecordString("中ab中x");
		assertEquals(Arrays.asList("中", "ab中", "x"), Arrays.asList(parsed.getValues()));
		// Splitting on commas gives "a", " b", "" and "c"; the empty field still counts, making
		// four, and the trimmed value at index 1 is "b".
		StringRecord s = new StringRecord("a, b,,c");
		assertEquals(4, s.getFiledCount());
		assertEquals("b", s.getValueTrim(1));
	}

	@Test
	public void truncationNeverSplitsACharacter() throws Exception {
		// With limit 5 the test expects ab中 both by default and under GBK, and with limit 4 only
		// ab, so the default counts 中 as more than two bytes and a character that does not fit
		// whole is dropped.
		assertEquals("ab中", TextUtils.truncateString("ab中文", 5));
		assertEquals("ab中", TextUtils.truncateString("ab中文", 5, "GBK"));
		assertEquals("ab", TextUtils.truncateString("ab中文", 4));
	}

	@Test
	public void templatesReplacePropertiesAndKeepEscapes() throws Exception {
		Person p = new Person("ann", new Integer(30));
		SimpleTemplate t = new SimpleTemplate();
		// A brace naming a property is replaced by its value, while "&{x}" is left exactly as
		// written.
		assertEquals("Dear ann &{x}", t.parse("Dear {name} &{x}", p));
		// A template made of a single placeholder returns the property value itself, here Integer
		// 30, rather than its text.
		assertEquals(new Integer(30), t.parse("{age}", p));
		// A null property becomes empty text in a mixed template.
		assertEquals("ann is ", t.parse("{name} is {age}", new Person("ann", null)));
		Person rules = new Person("{name}-{name}", null);
		// psrse treats each string property of the rule bean as a template against p, so
		// "{name}-{name}" becomes "ann-ann".
		assertEquals("ann-ann", ((Person) t.psrse(rules, p)).getName());
	}

	/**
	 * Two string-valued constants created through a private constructor, which the enum helpers
	 * find by name or by value.
	 */
	public static class Color extends StringEnum {
		public static final Color RED = new Color("red", "R");
		public static final Color BLUE = new Color("blue", "B");

		private Color(String name, String value) {
			super(name, value);
		}
	}

	/**
	 * Int-valued constants with values 1 and 9; getEnumList must return both.
	 */
	public static class Size extends IntEnum {
		public static final Size SMALL = new Size("small", 1);
		public static final Size LARGE = new Size("large", 9);

		private Size(String name, int value) {
			super(name, value);
		}
	}

	@Test
	public void enumsAreFoundByNameAndValue() throws Exception {
		assertEquals(Color.BLUE, EnumUtils.getEnum(Color.class, "blue"));
		assertEquals("red", EnumUtils.getStringEnumName(Color.class, "R"));
		// An unknown value gives an empty string, not null.
		assertEquals("", EnumUtils.getStringEnumName(Color.class, "Z"));
		assertEquals(Size.LARGE, EnumUtils.getIntEnum(Size.class, 9));
		assertEquals(2, EnumUtils.getEnumList(Size.class).size());
		// The lookup with spaces around the text must still find the entry registered here.
		NSBaseEnum.create("OPEN", "open");
		assertEquals("open", NSBaseEnum.get(" open ").getDesc());
		File f = new File("target/version.properties");
		// The properties file is written here and read back through its URL; only build.version is
		// checked.
		org.apache.commons.io.FileUtils.writeStringToFile(f, "build.version=1.2\nbuild.number=7\n");
		assertEquals("1.2", ModuleVersion.loadFromPropertyFile(f.toURI().toURL()).getVersion());
	}

	@Test
	public void treesAreBuiltByTreeNumber() {
		// The tree numbers arrive out of order; the expectations fit two characters per level,
		// making 0101 and 0102 children of 01 and 02 a second root.
		List list = new java.util.ArrayList(Arrays.asList(new TreeNode("0101"), new TreeNode("02"), new TreeNode("01"), new TreeNode("0102")));
		List roots = TreeUtils.buildPureTreeByTreeNo(list);
		assertEquals(2, roots.size());
		TreeNode first = (TreeNode) roots.get(0);
		assertEquals("01", first.getTreeNo());
		assertEquals(2, first.getChildren().size());
		assertTrue(((TreeNode) first.getChildren().get(0)).isLeaf());
		assertTrue(!first.isLeaf());
		// A node without children keeps a null child list rather than an empty one, while its
		// isLeaf check reports true.
		assertNull(((TreeNode) roots.get(1)).getChildren());
		// Only index 0 has an argument, so {0} is replaced and {2} stays as written.
		assertEquals("a-1-{2}", new EasyStringBuilder("a-{0}-{2}", new String[] { "1" }).toString());
	}
}

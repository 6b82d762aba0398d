/*
 * Checks the response helpers through an anonymous AbstractEventAction whose execute returns null,
 * because only the inherited createResponse is used. createResponse turns a PaginationResult into
 * a response keyed root, total and sumAmount. BizEventResponse's typed getters convert stored text
 * to numbers, dates and booleans, or give a default.
 */
package com.fennobex.framework.action.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.fennobex.framework.core.Caller;
import com.fennobex.framework.dto.BizEvent;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.orm.PaginationResult;

public class AbstractEventActionTest {
	private final AbstractEventAction action = new AbstractEventAction() {
		public BizEventResponse execute(Caller caller, BizEvent e) {
			return null;
		}
	};

	@Test
	public void pageResponseCarriesRowsTotalAndRoundedSum() {
		PaginationResult page = new PaginationResult();
		page.setList(Arrays.asList("a", "b"));
		page.setTotalRecordSize(new Integer(12));
		page.setSumAmount(new Double(1234567.456));
		BizEventResponse resp = action.createResponse(page);
		assertEquals(Arrays.asList("a", "b"), resp.getList("root"));
		assertEquals(new Integer(12), resp.getInteger("total"));
		// sumAmount is rounded to two decimals, so 1234567.456 becomes 1234567.46, and a null page
		// gives a BigDecimal of 0.
		assertEquals(new BigDecimal("1234567.46"), resp.get("sumAmount"));
		assertEquals(new BigDecimal("0"), action.createResponse((PaginationResult) null).get("sumAmount"));
	}

	@Test
	public void typedGettersCastTextAndFallBack() {
		BizEventResponse resp = new BizEventResponse();
		resp.put("n", "42");
		resp.put("d", "2024-03-05 10:20:30");
		resp.put("blank", "  ");
		assertEquals(new Integer(42), resp.getInteger("n"));
		assertEquals(new Double(42), resp.getDouble("n"));
		// The date text does not parse as an integer, so the given default of 7 comes back.
		assertEquals(new Integer(7), resp.getInteger("d", new Integer(7)));
		// GregorianCalendar months count from zero, so 2 stands for the 03 in the text.
		assertEquals(new GregorianCalendar(2024, 2, 5, 10, 20, 30).getTime(), resp.getDateTime("d"));
		assertEquals(Boolean.FALSE, resp.getBoolean("missing"));
		assertNull(resp.getNotEmptyString("blank"));
		assertEquals("", resp.getNotNullString("missing"));
	}
}

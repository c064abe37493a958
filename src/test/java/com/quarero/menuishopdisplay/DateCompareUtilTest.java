/*
 * Checks DateCompareUtil.compare on a saved record's date and today's year, month and day, where
 * true means the sync purges the record and false keeps it.
 */
package com.quarero.menuishopdisplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarero.menuishopdisplay.util.DateCompareUtil;

import org.junit.Test;

/** The editing window that decides which saved KPIs the sync purges (true: purge). */
public class DateCompareUtilTest {
	private final DateCompareUtil util = new DateCompareUtil();

	@Test
	public void aRecordIsKeptOnlyInItsMonthUntilThe20th() {
		// The same record date of the 11th is kept when today is the 20th and purged from the
		// 21st, and records from an earlier month or year are purged.
		assertFalse(util.compare("2026-12-11", 2026, 12, 20));
		assertTrue(util.compare("2026-12-11", 2026, 12, 21));
		assertFalse(util.compare("2026-12-03", 2026, 12, 8));
		assertTrue(util.compare("2026-12-03", 2026, 12, 15));
		assertTrue(util.compare("2026-12-10", 2026, 12, 15));
		assertTrue(util.compare("2026-11-28", 2026, 12, 5));
		assertTrue(util.compare("2025-12-11", 2026, 12, 15));
	}
}

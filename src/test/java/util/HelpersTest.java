package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import geofence.GeofenceData;
import json.Bundles;
import model.Account;

import org.junit.Test;

/** The null-safe helpers, JSON bundles and the check-in window the jobs rest on. */
public class HelpersTest {

	@Test
	public void nullSafeHelpers() {
		assertTrue(DimenUtils.isEqual(null, null));
		assertFalse(DimenUtils.isEqual("a", null));
		assertTrue(DimenUtils.isEqual("a", new String("a")));
		assertEquals(0, DimenUtils.size(null));
		assertEquals(2, DimenUtils.size(Arrays.asList(1, 2)));
		assertFalse(DimenUtils.toBoolean(null));
		assertFalse(DimenUtils.toBoolean(0));
		assertFalse(DimenUtils.toBoolean("0"));
		assertFalse(DimenUtils.toBoolean("no"));
		assertTrue(DimenUtils.toBoolean(1));
		assertTrue(DimenUtils.toBoolean("1"));
		assertTrue(DimenUtils.toBoolean("true"));
		assertTrue(DimenUtils.toBoolean(Boolean.TRUE));
		assertFalse(DimenUtils.isNotEmpty(null));
		assertFalse(DimenUtils.isNotEmpty(""));
		assertFalse(DimenUtils.isNotEmpty(Collections.emptyList()));
		assertTrue(DimenUtils.isNotEmpty("123"));

		List<String> list = Arrays.asList("a", "bb", "cc");
		assertEquals("bb", ListUtil.find(list, s -> s.length() == 2));
		assertEquals(1, ListUtil.indexOf(list, s -> s.length() == 2));
		assertEquals(Arrays.asList("bb", "cc"), ListUtil.filter(list, s -> s.length() == 2));
		assertNull(ListUtil.find(list, s -> s.isEmpty()));
		assertEquals(-1, ListUtil.indexOf(list, s -> s.isEmpty()));
		assertNull(ListUtil.find(null, s -> true));
		assertEquals(-1, ListUtil.indexOf(null, s -> true));
		assertEquals(new ArrayList<>(), ListUtil.filter(null, s -> true));
	}

	@Test
	public void bundlesRoundTripKeepsNulls() {
		Account account = new Account();
		account.name = "Sarah";
		account.privacy = 1;
		Account read = Bundles.read(Account.class, Bundles.write(account));
		assertEquals("Sarah", read.name);
		assertEquals(1, read.privacy);
		assertNull(read.phoneVerification);
		assertNull(Bundles.write(null));
		assertNull(Bundles.read(Account.class, null));
	}

	@Test
	public void checkInWindowAgreesWithGeofence() {
		long minute = 60 * 1000L;
		for (int offset : new int[] {-61, -59, 59, 61}) {
			long now = System.currentTimeMillis();
			long start = now + offset * minute;
			GeofenceData fence = new GeofenceData(1, 0d, 0d, start, start + 30 * minute);
			boolean inside = Math.abs(offset) < 60;
			assertEquals("offset " + offset, inside, DateFormats.isCheckInWindow(new Date(start)));
			assertEquals("offset " + offset, inside,
					fence.getCheckInDate().getTime() <= now && now <= fence.getExpireDate().getTime());
		}
		assertFalse(DateFormats.isCheckInWindow(null));

		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MARCH, 5, 23, 30);
		assertEquals("2024-03-05", DateFormats.isoDate.format(day.getTime()));
	}
}

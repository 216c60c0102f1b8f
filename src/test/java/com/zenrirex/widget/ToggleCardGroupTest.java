/*
 * Adds two ToggleCards to a ToggleCardGroup and clicks them, following the checked state and each
 * id the group reports to its listener. At most one card stays checked. Whether clicking the
 * checked card can uncheck it depends on setAllowReselectBlank.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToggleCardGroupTest {

	@Test
	public void checksOneCardAtATime() {
		Context context = RuntimeEnvironment.getApplication();
		AttributeSet attrs = null;
		ToggleCardGroup group = new ToggleCardGroup(context, attrs);
		ToggleCard first = new ToggleCard(context, attrs);
		ToggleCard second = new ToggleCard(context, attrs);
		// The ids are the values the group reports and returns from getCheckedId.
		first.setId(1);
		second.setId(2);
		group.addView(first);
		group.addView(second);
		List<Integer> heard = new ArrayList<>();
		group.setOnCheckedChangeListener((g, id) -> {
			assertSame(group, g);
			heard.add(id);
		});

		first.performClick();
		second.performClick();
		assertFalse(first.isChecked());
		assertTrue(second.isChecked());
		assertEquals(2, group.getCheckedId());

		// Clicking the checked card keeps it checked, and tells of no change, unless a blank choice is allowed.
		second.performClick();
		assertTrue(second.isChecked());
		group.clearCheck();
		// 1 and 2 come from the two clicks and NO_ID from clearCheck; the reclick of the checked
		// card added nothing.
		assertEquals(List.of(1, 2, android.view.View.NO_ID), heard);
		// After clearCheck this click checks the second card again, so the next click tests
		// unchecking it.
		second.performClick();
		group.setAllowReselectBlank(true);
		second.performClick();
		assertFalse(second.isChecked());
		assertEquals(android.view.View.NO_ID, group.getCheckedId());
	}
}

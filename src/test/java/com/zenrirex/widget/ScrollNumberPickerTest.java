/*
 * Checks that the number picker's list holds one entry per number in its range, and that narrowing
 * the range moves the current number back inside.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollNumberPickerTest {

	/**
	 * The range 10 to 20 is inclusive, which gives 11 list entries.
	 */
	private ScrollNumberPicker newPicker() {
		ScrollNumberPicker picker = new ScrollNumberPicker(RuntimeEnvironment.getApplication(), null);
		picker.setMinNumber(10);
		picker.setMaxNumber(20);
		return picker;
	}

	@Test
	public void movesToANumber() {
		ScrollNumberPicker picker = newPicker();
		picker.setCurrentNumber(15);
		assertEquals(15, picker.getCurrentNumber());
		assertEquals(11, picker.getListView().getAdapter().getCount());
		// Position 5 holds 10 + 5 = 15.
		assertEquals("15", ((android.widget.TextView) picker.getListView().getAdapter().getView(5, null, picker.getListView())).getText().toString());
	}

	@Test
	public void newBoundsKeepTheNumberInRange() {
		ScrollNumberPicker picker = newPicker();
		picker.setCurrentNumber(18);
		// A max below the current 18 pulls it down to 16.
		picker.setMaxNumber(16);
		assertEquals(16, picker.getCurrentNumber());
		// A min of 17, above the current 16, pushes it up to 17, even though the max is still 16.
		picker.setMinNumber(17);
		assertEquals(17, picker.getCurrentNumber());
	}
}

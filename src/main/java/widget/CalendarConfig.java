/*
 * Builds a MaterialCalendarView in inflate and keeps it for the setters, so each setter needs
 * inflate to have run first. setEnabledDates swaps in one decorator that disables the days outside
 * the given set. setSelectedDate selects a day and brings its month into view.
 */
package widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import app.form.FormBuilder;
import app.form.Row;

/**
 * A form row holding a MaterialCalendarView on which only the enabled dates can be picked.
 */
public class CalendarConfig extends Row {

	private MaterialCalendarView calendarView;
	/**
	 * Null until the first setEnabledDates; holds the single decorator now applied.
	 */
	private DayViewDecorator disabledDays;

	@NonNull
	@Override
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @NonNull FormBuilder form) {
		calendarView = new MaterialCalendarView(inflater.getContext());
		calendarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return calendarView;
	}

	public MaterialCalendarView getCalendarView() {
		return calendarView;
	}

	/**
	 * Every other day is shown disabled and cannot be picked.
	 */
	public void setEnabledDates(ArrayList<CalendarDay> dates) {
		// The copy makes each day's lookup quick and stops later changes to the caller's list from
		// reaching the decorator.
		final Collection<CalendarDay> enabled = new HashSet<>(dates);
		// Without this removal an earlier decorator would stay and keep disabling days that are
		// enabled now.
		if (disabledDays != null) {
			calendarView.removeDecorator(disabledDays);
		}
		disabledDays = new DayViewDecorator() {
			@Override
			public boolean shouldDecorate(CalendarDay day) {
				return !enabled.contains(day);
			}

			@Override
			public void decorate(DayViewFacade view) {
				view.setDaysDisabled(true);
			}
		};
		calendarView.addDecorator(disabledDays);
	}

	public void setSelectedDate(Date date) {
		calendarView.setSelectedDate(date);
		// Moves the shown month to the date so the selection is visible.
		calendarView.setCurrentDate(date);
	}

	public void setOnDateClickListener(OnDateSelectedListener listener) {
		calendarView.setOnDateChangedListener(listener);
	}
}

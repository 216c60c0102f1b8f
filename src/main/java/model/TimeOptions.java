package model;

import java.util.List;

/**
 * The time slots of one date and service. A slot with remaining places of 0 or less is full.
 */
public class TimeOptions {
	public String startLabel;
	public String endLabel;
	public List<TimeSlot> slots;

	public static class TimeSlot {
		public String id;
		public String label;
		public String note;
		public int remaining;
	}
}

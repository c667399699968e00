/*
 * Plain holder for one calendar event; its fields are public and unchecked.
 */
package com.dalvoria.phr;

/**
 * One event read from the device calendar: its title and its start and end in milliseconds.
 */
public class CalendarData {
	public String Title;
	public long StartDate, EndDate;
}

/*
 * Wraps a Calendar for one date and offers helpers for laying out a month grid: the number of
 * days, the weekday of the 1st, month and weekday names from the default locale, and day
 * differences between dates. The getters turn Calendar's 0-based months and 1-based weekdays into
 * 1-based months and 0-based weekdays.
 */
package me.altedor.tools;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDate {

	private Calendar cal = null;
	private DateFormatSymbols symbols = new DateFormatSymbols();

	/**
	 * Parses "year.month.day" with a lenient SimpleDateFormat, so the month is 1-based and the
	 * time is midnight. Out-of-range values roll over: day 32 of month 1 becomes February 1. A
	 * parse failure becomes a bare RuntimeException.
	 */
	public CustomDate(int day, int month, int year) {
		String sample = "yyyy.M.d";
		SimpleDateFormat df = new SimpleDateFormat(sample);
		try {
			this.cal = df.getCalendar();
			this.cal.setTime(df.parse(year + "." + month + "." + day));
		}
		catch (Exception e) { throw new RuntimeException(); }
	}

	/**
	 * Keeps the time of day of the given Date, unlike the parsing constructor, which lands on
	 * midnight.
	 */
	public CustomDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy.M.d");
		this.cal = df.getCalendar();
		this.cal.setTime(date);
	}

	public int getMonthDaysCount() {
		return this.cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getDay() {
		return this.cal.get(Calendar.DAY_OF_MONTH);
	}

	public String getDayOfWeekString() {
		return symbols.getWeekdays()[this.cal.get(Calendar.DAY_OF_WEEK)];
	}

	public int getDayOfWeek() {
		// Calendar numbers Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
		return this.cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public int getStartOfMonthWeekDay() {
		return this.getDay() == 1 ? this.getDayOfWeek() : this.getDateOfDay(1).getDayOfWeek();
	}

	public String getStartOfMonthWeekDayString() {
		// Adds the 1 back because getWeekdays is indexed by Calendar's 1-based DAY_OF_WEEK.
		return this.symbols.getWeekdays()[getStartOfMonthWeekDay() + 1];
	}

	public int getYear() {
		return this.cal.get(Calendar.YEAR);
	}

	public int getMonth() {
		return this.cal.get(Calendar.MONTH) + 1;
	}

	public String getMonthString() {
		return this.symbols.getMonths()[this.cal.get(Calendar.MONTH)];
	}

	public static CustomDate getNow() {
		Calendar now = Calendar.getInstance();
		return new CustomDate(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
	}

	public CustomDate getDateOfDay(int day) {
		return new CustomDate(day, this.getMonth(), this.getYear());
	}
	public int getDayOfYear() {
		return this.cal.get(Calendar.DAY_OF_YEAR);
	}
	public static int getDaysCountOfYear(int year) {
		// Takes the last day of December and returns its day of the year: 366 in a leap year,
		// otherwise 365.
		return new CustomDate(new CustomDate(1, 12, year).getMonthDaysCount(), 12, year).getDayOfYear();
	}

    public long getTimeInMillis() {
        return this.cal.getTimeInMillis();
    }

    public int getDaysCountTill(int day, int month, int year) {
        return this.getDaysCountTill(new CustomDate(day, month, year));
    }
    public int getDaysCountTill(CustomDate date) {
        long millisPerDay = 1000 * 60 * 60 * 24;
        // Rounded, so a day made 23 or 25 hours long by a daylight-saving change still counts as one.
        return (int) Math.round((date.getTimeInMillis() - this.getTimeInMillis()) / (double) millisPerDay);
    }

    /**
     * Returns other minus this in milliseconds, so the result is positive when other is later.
     */
    public long compareTo(CustomDate other) {
        return other.getTimeInMillis() - this.getTimeInMillis();
    }

    /**
     * Measured against today's midnight from getNow, so past dates give negative counts.
     */
    public int getDaysCountTillNow() {
        return this.getDaysCountTill(CustomDate.getNow());
    }
}

/*
 * Static helpers that convert between strings and dates with SimpleDateFormat patterns, shift
 * dates, measure gaps in days or minutes, and test whether a term of days from a start time has
 * run out. Each method builds its own formatter, so calls share no state. The string-taking format
 * methods and parseString go through parseToDate, so bad input there fails with an unchecked
 * RuntimeException.
 */
package com.torbenia.boot.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DEFAULT_FORMAT2 = "MM月dd日 HH:mm";
	public static final String DATE_FORMAT_MMDDHHMM = "MM-dd HH:mm";;
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String START_FORMAT = "yyyy-MM-dd 00:00:00";
	public static final String END_FORMAT = "yyyy-MM-dd 23:59:59";
	public static final String END_FORMAT2 = "yyyy-MM-dd HH:00:00";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String DATE_FOMATE_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
	public static final String HOUR_FORMAT = "yyyyMMddHH";
	

	/**
	 * Uses the default locale, and a ParseException is rethrown unchecked.
	 */
	public static Date parseToDate(String date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format,
				Locale.getDefault());
		try {
			Date dateFormated = dateFormat.parse(date);
			return dateFormated;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
	
	public static String getDateAfterOneYear(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar can = Calendar.getInstance();
		// Keeps the month, day and time of day, and changes only the year.
		can.set(Calendar.YEAR, can.get(Calendar.YEAR) + 1);
		return sdf.format(can.getTime());
	}

	public static String format(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String format(Date date) {
		return format(date, DEFAULT_FORMAT);
	}
	
	public static String format(String date,String sourceFormat,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(parseToDate(date, sourceFormat));
	}

	/**
	 * Parses and re-formats with the same pattern, which normalizes the text; for example, a
	 * one-digit month read with yyyy-MM-dd comes back zero-padded.
	 */
	public static String format(String date, String format) {
		Date dat = parseToDate(date,format);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		System.out.println(",,,,,,"+sdf.format(dat));
		return sdf.format(dat);
	}

	public static long parseString(String date, String format) {
		return parseToDate(date, format).getTime();
	}

	public static Date getBeforeDay(Date curDate, int days) {

		Calendar caldate = new GregorianCalendar();
		caldate.setTimeInMillis(curDate.getTime());
		caldate.add(Calendar.DAY_OF_MONTH, 0 - days);
		Date oldDate = caldate.getTime();
		return oldDate;
	}

	public static int getBetweenDays(Date before, Date after) {
		// Counts whole 24-hour blocks, truncated toward zero: 36 hours apart gives 1, and a before
		// that is later than after gives a negative count.
		int days = Integer.valueOf((after.getTime() - before.getTime()) / 1000
				/ 60 / 60 / 24 + "");
		return days;
	}

	public static int getBetweenMinutes(Date before, Date after) {
		// Truncates the same way, and Integer.valueOf throws NumberFormatException if the minute
		// count is beyond int range.
		int minute = Integer.valueOf((after.getTime() - before.getTime()) / 1000 / 60 + "");
		return minute;
	}
	
	public static String formatCSTDate(String dateStr,String format) {
		// Reads Date.toString-style text in US English; a parse failure prints the stack trace and
		// yields the empty string.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		java.util.Date date;
		String formatCST = "";
		try {
			date = sdf.parse(dateStr);
			formatCST = new SimpleDateFormat(format).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatCST;

	}
	
	public static String formatGMTDate(String dateStr,String format) throws ParseException{
		// 'GMT' is a quoted literal, not a zone field, so the text is read in the JVM default time
		// zone before the shift below.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss yyyy 'GMT'", Locale.US);
		Date date = sdf.parse(dateStr);
		long curren = date.getTime();
		// shift by eight hours (GMT+8)
		curren = curren + (1000 * 60 * 60 * 8);
		java.util.Date da = new Date(curren); 
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(da);
	}

	public static boolean formatDateTerm(int term,String beginTime,String format) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Widening to long first avoids overflow: in int arithmetic, a term of 25 days or more
		// exceeds 2^31 - 1 milliseconds.
		long termLong = term;
		long termMills = termLong * 24 * 60 * 60 * 1000;
		long beginMills = sdf.parse(beginTime).getTime();
		long crrentMills = System.currentTimeMillis();
		long Bigtime = crrentMills-beginMills;
		// Returns true while the elapsed time is under the term; a beginTime in the future gives a
		// negative gap and so true.
		if(Bigtime>=termMills){
			return false;
		}else{
			return true;
		}
	}
	
	public static String fewDays(int term, String beginTime, String format) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long termLong = term;
		long termMills = termLong * 24 * 60 * 60 * 1000;
		long beginMills = sdf.parse(beginTime).getTime();
		// Adds term times 24 hours to the parsed start, then formats the result with the input
		// pattern.
		long planDay = termMills + beginMills;
		Date date = new Date(planDay);
		String result = sdf.format(date);
		return result;
	}
	
}

/*
 * Builds a date-and-time picker from four NumberPicker wheels for month, day, hour and minute. The
 * month and day wheels hold absolute indexes counted from January of START_YEAR, resolved through
 * per-month day counts and start offsets that are built once at construction. DayListener and
 * MonthListener format and draw those two wheels' labels and keep them in step. Crossing a month
 * boundary on the day wheel moves the month wheel, and changing the month moves the day to the
 * same day number in the new month. Labels are cached in the static MONTH_STRINGS and DAY_STRINGS
 * maps, which the getters parse back into year, month and day.
 */
package com.lanteMex.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.view.NumberPicker.Drawer;
import com.lanteMex.lib.view.NumberPicker.Formatter;
import com.lanteMex.lib.view.NumberPicker.OnValueChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ADateTimePicker extends LinearLayout{

	static final String TAG = "adate";
	
	/**
	 * END_YEAR is exclusive: month indexes run from January of START_YEAR to December of END_YEAR
	 * - 1.
	 */
	static int START_YEAR = 1900, END_YEAR = 2050;
	static final int START_WEEK = 1;
	
	/**
	 * Months from year 0 up to START_YEAR; adding this to a month index gives an absolute month
	 * count that divides into a year and a month.
	 */
	final static int BASE_MONTH = START_YEAR * 12;
	
	/**
	 * Number of month-wheel entries; with the values above, 150 years times 12 gives 1800.
	 */
	static final int MONTH_COUNT = (END_YEAR - START_YEAR) * 12; 
	/**
	 * Picked by day index modulo 7, so index 0, the first day of START_YEAR, gets the first entry;
	 * each label is three characters long, which getDay and the day drawer rely on.
	 */
	final static String[] WEEK_STRINGS = {"星期一", "星期二", "星期三",
		"星期四", "星期五", "星期六", "星期日"};
	
	/**
	 * Horizontal offsets, converted from dp to pixels, for the second part of a drawn label.
	 */
	final static int MAX_MONTH_WIDTH = DensityUtil.dip2px(31);
	final static int MAX_DAY_WIDTH = DensityUtil.dip2px(28);
	
	final static int[] MON_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	/**
	 * monthDayOffset[i] is the day index of the first day of month i and monthDays[i] is its
	 * length; both have MONTH_COUNT entries.
	 */
	private int[] monthDayOffset;
	private int[] monthDays;
	/**
	 * Day index of the last day of the final month, which is the day wheel's maximum.
	 */
	private int maxDayIndex;
	/**
	 * Shared by all instances; entries are filled lazily when a wheel formats a value, plus the
	 * six day labels prefilled in buildMonthArray.
	 */
	final static SparseArray<String> MONTH_STRINGS = new SparseArray<String>();
	static final SparseArray<String> DAY_STRINGS = new SparseArray<String>();
	
	private NumberPicker npMonth, npDay, npHour, npMinute;
	private DayListener dayFormatter;
	private MonthListener monthFormatter;
	
	public ADateTimePicker(Context context) {
		super(context);
		initView(context);
	}
	
	public ADateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ADateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Type 1 shows only month and day, 2 only hour and minute, and 3 all four wheels; any other
	 * value leaves visibility unchanged.
	 */
	public void setDateType(int type) {
		switch (type) {
		case 1: {
			npMonth.setVisibility(View.VISIBLE);
			npDay.setVisibility(View.VISIBLE);
			npHour.setVisibility(View.GONE);
			npMinute.setVisibility(View.GONE);
			break;
		}
		case 2: {
			npMonth.setVisibility(View.GONE);
			npDay.setVisibility(View.GONE);
			npHour.setVisibility(View.VISIBLE);
			npMinute.setVisibility(View.VISIBLE);
			break;
		}
		case 3: {
			npMonth.setVisibility(View.VISIBLE);
			npDay.setVisibility(View.VISIBLE);
			npHour.setVisibility(View.VISIBLE);
			npMinute.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Time.month is zero-based, which matches what diffMonth and diffDay expect.
	 */
	public void setTime(Time time) {
		npMonth.setValue(diffMonth(time.year, time.month));
		npDay.setValue(diffDay(time.year, time.month, time.monthDay));
		npHour.setValue(time.hour);
		npMinute.setValue(time.minute);
	}
	
	/***
	 * 获取年
	 * @return
	 */
	public int getYear() {
		// Reads the cached month label instead of computing from the index, so it depends on
		// format having stored that value; the first four characters are the year.
		String monthyear = MONTH_STRINGS.get(npMonth.getValue());
		int year = Integer.parseInt(monthyear.substring(0, 4));
		return year;
	}

	
	
	public int getMonth() {
		String monthyear = MONTH_STRINGS.get(npMonth.getValue());
		// Skips the four-digit year and drops the trailing month character, so the label "20243月"
		// gives 3.
		int month = Integer.parseInt(monthyear.substring(4, monthyear.length()-1));
		return month;
	}
	
	public int getDay() {
		// Day labels are a three-character weekday followed by the day of the month.
		String dayofMonth = DAY_STRINGS.get(npDay.getValue());
		int day = Integer.parseInt(dayofMonth.substring(3, dayofMonth.length()));
		return day;
	}
	
	public int getHour() {
		return npHour.getValue();
	}
	
	public int getMin() {
		return npMinute.getValue();
	}
	
	private void initView(Context context) {
		// Must run before the day wheel is configured, because maxDayIndex and monthDayOffset are
		// read below.
		buildMonthArray();
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		npMonth = new NumberPicker(context);
		npDay = new NumberPicker(context);
		npHour = new NumberPicker(context);
		npMinute = new NumberPicker(context); //分钟
		
		// Two thirds of the screen width, split 1/3, 1/3, 1/6 and 1/6 between month, day, hour and
		// minute.
		int width = DensityUtil.getWidth()*2/3;
		addView(npMonth,width/3,ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(npDay,width/3,ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(npHour,width/6,ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(npMinute,width/6,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Both wheels start at index 0, the first day of START_YEAR, and are moved to the current
		// date at the end.
		final int curMonth = 0;
		final int curDay = 0;
		
		dayFormatter = new DayListener();
		monthFormatter = new MonthListener();
		
		npDay.setDrawer(dayFormatter);
		npDay.setMaxValue(maxDayIndex);
		npDay.setMinValue(0);
		{
			int curValue = monthDayOffset[curMonth] + curDay;
			npDay.setValue(curValue);
		}
		
		npDay.setEditOnTouch(false);
		npDay.setFocusable(true);
		npDay.setFocusableInTouchMode(true);
		
		npDay.setOnValueChangedListener(dayFormatter);
		
		npMonth.setDrawer(monthFormatter);
		npMonth.setMaxValue(MONTH_COUNT - 1);
		npMonth.setMinValue(0);
		npMonth.setValue(curMonth);
		npMonth.setOnValueChangedListener(monthFormatter);
		npMonth.setEditOnTouch(false);
		npMonth.setFocusable(true);
		npMonth.setFocusableInTouchMode(true);
		
		npMonth.setFormatter(monthFormatter);
		npDay.setFormatter(dayFormatter);
		
		npHour.setMaxValue(23);
		npHour.setMinValue(0);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
		
		//将分钟改为两位数
		npMinute.setFormatter(new Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH);
		int nowDayofMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMin = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, like Time.month.
		npMonth.setValue(diffMonth(nowYear, nowMonth));
		npDay.setValue(diffDay(nowYear, nowMonth, nowDayofMonth));
		npHour.setValue(nowHour);
		npMinute.setValue(nowMin);
	}
	
	/***
	 * 计算是第几个月
	 * @param year
	 * @param month
	 * @return
	 */
	public int diffMonth(int year, int month) {
		// Example: March 2024 (month 2) gives 124 * 12 + 2 = 1490.
		int difMonth = (year-START_YEAR)*12 + month;
		return difMonth;
	}
	
	/**
	 * 计算是从START_YEAR年1月1日起的第几天
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public int diffDay(int year, int month, int day) {
		int whichDay = 0;
		String before = START_YEAR + "-01-01";
		// month is zero-based, so one is added for the parsed text.
		String now = year + "-" + (month+1) + "-" + day;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = sdf.parse(before);
			Date d2 = sdf.parse(now);
			// 四舍五入，避免夏令时等时区偏移导致少算一天
			long daysBetween = Math.round((d2.getTime() - d1.getTime()) / (double) (60 * 60 * 1000*24));
			// Example: 1900-03-01 is 31 + 28 = 59 days after the start, the same index the month
			// offsets give.
			whichDay = (int)daysBetween;
		} catch (ParseException e) {
			// If a date cannot be parsed, the result stays 0, the first day.
			e.printStackTrace();
		}
		
		return whichDay;
	}
	
	private void buildMonthArray() {
		monthDays = new int[MONTH_COUNT];
		monthDayOffset = new int[MONTH_COUNT];
		
		int totalOffset = 0;
		for (int i = 0; i < MONTH_COUNT; i++) {
			final int monthIndex = i % 12;
			final int yearIndex = (i / 12) + START_YEAR;
			// Example: February 1900 is divisible by 100 but not by 400, so it gets 28 days, while
			// February 2000 gets 29.
			if (monthIndex == Calendar.FEBRUARY && isLeapYear(yearIndex)) {
				monthDays[i] = 29;
			} else {
				monthDays[i] = MON_DAYS[monthIndex];
			}
			// The offset is stored before this month's length is added, so January's offset is 0
			// and the offset of February 1900 is 31.
			monthDayOffset[i] = totalOffset;
			totalOffset += monthDays[i];
		}
		
		maxDayIndex = monthDayOffset[MONTH_COUNT-1] + monthDays[MONTH_COUNT-1] - 1;
		
		// Prefills labels for the first three and the last three day indexes; the last ones are
		// counted back from the end of the final month, giving day numbers 31, 30 and 29.
		for (int i = 0; i < 3; i++) {
			final String weekString = WEEK_STRINGS[i % 7];
			String s = weekString + (i+1);
			DAY_STRINGS.put(i, s);
			
			int ldi = maxDayIndex - i;
			int lastDay = ldi - monthDayOffset[MONTH_COUNT - 1];
			final String weekString1 = WEEK_STRINGS[ldi % 7];
			String s1 = weekString1 + (lastDay+1);
			DAY_STRINGS.put(ldi, s1);
		}
	}
	
	private boolean isLeapYear(int year) {
		return (year%4 == 0) && ((year%100 != 0) ||
				((year%100 == 0) && (year%400 == 0)));
	}
	
	/**
	 * Formats, draws and watches the day wheel, whose values are absolute day indexes.
	 */
	class DayListener implements Formatter, Drawer, OnValueChangeListener {

		int monthCur;
		
		@Override
		public void draw(Canvas canvas, String text, float x, float y,
				Paint large, Paint largeSmall) {
			// Draws the weekday part in the smaller paint and the day number shifted right by
			// MAX_DAY_WIDTH.
			final String first = text.substring(0, 3);
			final String second = text.substring(3, text.length());
			canvas.drawText(first, x, y, largeSmall);
			canvas.drawText(second, x+MAX_DAY_WIDTH, y, large);
		}
		
		/**
		 * value表示总共天数，表示第几天
		 */
		@Override
		public String format(int value) {
			int day;
			int curMonth = npMonth.getValue();
			int chechRes = checkValue(value);
			
			// While scrolling, the wheel can format neighbours outside the current month, so the
			// offset of the adjacent month is used for those.
			if (chechRes > 0) {
				day = value - monthDayOffset[curMonth + 1];
			} else if (chechRes < 0) {
				day = value - monthDayOffset[curMonth - 1];
			} else {
				day = value - monthDayOffset[curMonth];
			}
			
			final String weekString = WEEK_STRINGS[value%7];
			String s = weekString + (day+1);
			DAY_STRINGS.put(value, s);
			MLog.d(TAG, String.format("day format %d to %s", value, s));
			return s;
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			MLog.d(TAG, "day change " + oldVal + " " + newVal);
			// Crossing a month edge steps the month wheel; its listener is removed meanwhile so
			// that MonthListener does not reposition the day wheel again.
			int chechRes = checkValue(newVal);
			if (chechRes > 0) {
				npMonth.setOnValueChangedListener(null);
				// Wrapping from the first day index to the last jumps to the last month instead of
				// stepping one month.
				if (oldVal == 0 && newVal == maxDayIndex) {
					npMonth.setValue(MONTH_COUNT - 1);
				} else {
					npMonth.setValue(npMonth.getValue() + 1);
				}
				npMonth.setOnValueChangedListener(monthFormatter);
			} else if (chechRes < 0) {
				npMonth.setOnValueChangedListener(null);
				if (oldVal == maxDayIndex && newVal == 0) {
					npMonth.setValue(0);
				} else {
					npMonth.setValue(npMonth.getValue() - 1);
				}
				npMonth.setOnValueChangedListener(monthFormatter);
			}
		}
		
		private int checkValue(int value) {
			int curMonthMax = monthDayOffset[npMonth.getValue()] + monthDays[npMonth.getValue()];
			int curMonthMin = monthDayOffset[npMonth.getValue()]; 
			// Example: in February 1900 (offset 31, 28 days), 59 returns 1, 30 returns -1 and 45
			// returns 0.
			return (value >= curMonthMax) ? 1 : (value < curMonthMin ? -1 : 0);
		}
		
	}
	
	/**
	 * Formats, draws and watches the month wheel, whose values are month indexes counted from
	 * January of START_YEAR.
	 */
	class MonthListener implements Formatter, Drawer, OnValueChangeListener {

		@Override
		public void draw(Canvas canvas, String text, float x, float y, Paint large,
				Paint largeSmall) {
			// Draws the month part first at x and the four-digit year after it in the smaller
			// paint.
			final String first = text.substring(0, 4);
			final String second = text.substring(4, text.length());
			canvas.drawText(second, x, y, large);
			canvas.drawText(first, x + MAX_MONTH_WIDTH, y, largeSmall);
		}
		
		@Override
		public String format(int value) {
			String monthString = MONTH_STRINGS.get(value);
			if (monthString == null) {
				// Example: value 1490 gives 24290 months, which is year 2024 and month index 2, so
				// the label is "20243月".
				int monthCount = value + BASE_MONTH;
				int year = monthCount / 12;
				int month = monthCount % 12;
				String s = String.format("%d%d月", year, month+1);
				MLog.d(TAG, "month format: " + s);
				MONTH_STRINGS.put(value, s);
				monthString = s;
			}
			return monthString;
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			final int value = npDay.getValue();
			// Keeps the same day of the month across a month change; a day past the end of a
			// shorter month becomes that month's last day.
			final int dayIndex = Math.min(value - monthDayOffset[oldVal], monthDays[newVal] - 1);
			MLog.d(TAG, "第" + dayIndex);
			npDay.setOnValueChangedListener(null);
			// Example: going from 31 January 1900 to February gives min(30, 27) = 27, so the day
			// moves to 31 + 27 = 58, which is 28 February; the day listener is detached so that
			// this change does not step the month wheel.
			npDay.setValue(monthDayOffset[newVal] + dayIndex);
			npDay.setOnValueChangedListener(dayFormatter);
		}
		
	}
}

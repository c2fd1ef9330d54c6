/*
 * Static helpers for text holding date-times in the yyyy-MM-dd HH:mm:ss form, plus small parsing,
 * validation and stream-reading utilities. Most date methods either parse through the per-thread
 * dateTimeFormat or match dateTimePattern into a Calendar via parseCalendar, then build a display
 * string. Relative descriptions compare against Calendar.getInstance() at the moment of the call.
 * SimpleDateFormat keeps mutable state, so formatters live in ThreadLocals and each thread gets
 * its own instance. Failed parses mostly give null, zero, false or the input string instead of
 * throwing.
 */
package cn.weldaren.app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	private static final Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	
	/**
	 * matches() requires the whole string to end in one of the listed extensions, so x/y.png
	 * passes but x/y.png?w=1 does not; case must match exactly.
	 */
	private static final Pattern imagePattern = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");
	
	private static final Pattern urlPattern = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");
	
	
	/**
	 * Per-thread formatter for the full yyyy-MM-dd HH:mm:ss form. parseDate, formatDateTime,
	 * currentDateTime and secondsBetween use it, and formatTimeOfDay clones it before changing the
	 * pattern.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>(){
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
		
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		}
	};

    /**
     * Date-only formatter. isToday and isSameDay compare the strings it produces to decide whether
     * two instants share a calendar day in the default time zone.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    /**
     * Minute-precision formatter, used only by formatMinute to drop the seconds.
     */
    private static final ThreadLocal<SimpleDateFormat> minuteFormat = new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
    };
	
	
	/**
	 * Captures year, month, day, hour, minute and second. Callers use find(), so the stamp may sit
	 * inside longer text, and one or more whitespace characters must separate the date from the
	 * time.
	 */
	private static final Pattern dateTimePattern = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})[\\s]+([0-9]{2}):([0-9]{2}):([0-9]{2})");
	
	
	public static Date parseDate(String str) {
		// Returns null instead of throwing when str does not begin with a full date-time.
		return parseDateWithFormat(str, dateTimeFormat.get());
	}
	
	public static Date parseDateWithFormat(String str, SimpleDateFormat dateFormat) {
		Date date = null;
		try {
			// Any parse failure is swallowed, so callers only need to check for null.
			date = dateFormat.parse(str);
		}
		catch(Exception e) {}
		return date;
	}
	
	/**
	 * 获取日期时间字段
	 */
	public static Calendar parseCalendar(String datetime) {
		// The Calendar starts from the current instant and set() overwrites only the six fields,
		// so the current milliseconds remain; 2020-03-05 08:09:10 becomes month index 2. Returns
		// null when no stamp is found, and callers treat that as the unknown case.
		Matcher matcher = dateTimePattern.matcher(datetime);
		Calendar calendar = Calendar.getInstance();
		if (matcher.find()) {
			calendar.set(
					matcher.group(1) == null ? 0 : toInt(matcher.group(1)),
					matcher.group(2) == null ? 0 : toInt(matcher.group(2)) - 1,
					matcher.group(3) == null ? 0 : toInt(matcher.group(3)),
					matcher.group(4) == null ? 0 : toInt(matcher.group(4)),
					matcher.group(5) == null ? 0 : toInt(matcher.group(5)),
					matcher.group(6) == null ? 0 : toInt(matcher.group(6))
			);
		}		
		else {
			calendar = null;
		}
		return calendar;
	}
	
	
	/**
	 * 格式化日期时间, 成 yyyy-MM-dd HH:mm:ss 格式的字符串
	 */
	public static String formatDateTime(Date date) {
		return dateTimeFormat.get().format(date);
	}

    public static String formatMinute(String datetime) {
        // Empty input gives an empty string and unparseable input is returned unchanged; otherwise
        // seconds are dropped, so 2020-03-05 08:09:10 becomes 2020-03-05 08:09.
        if (TextUtils.isEmpty(datetime)) return "";
        Date date = parseDate(datetime);
        return date == null ? datetime : minuteFormat.get().format(date);
    }
	
	/**
	 * yyyy-MM-dd HH:mm:ss -> yyyy年MM月dd日
	 */
	public static String formatChineseDate(String datetime) {
		Matcher matcher = dateTimePattern.matcher(datetime);
		if (matcher.find()) {
			// Groups are inserted as matched text, so leading zeros stay: 2020-03-05 10:00:00
			// gives 2020年03月05日. Input without a full date-time is returned as it is.
			return String.format("%s年%s月%s日", 
					matcher.group(1) == null ? 0 : matcher.group(1), 
					matcher.group(2) == null ? 0 : matcher.group(2), 
					matcher.group(3) == null ? 0 : matcher.group(3)
			);
		}		
		else {            
			return datetime;
		}
	}
	
	/**
	 * 格式化成 yyyy/MM/dd 格式 
	 */
	public static String formatSlashDate(String datetime) {
		Matcher matcher = dateTimePattern.matcher(datetime);
		if (matcher.find()) { 
			// Same extraction as formatChineseDate, giving 2020/03/05. The time part must be
			// present for the match to succeed.
			return String.format("%s/%s/%s", 
					matcher.group(1) == null ? 0 : matcher.group(1), 
					matcher.group(2) == null ? 0 : matcher.group(2), 
					matcher.group(3) == null ? 0 : matcher.group(3)
			);
		}		
		else {            
			return datetime;
		}
	}
	
	public static String formatRelativeTime(String time) {
        // Null becomes an empty string, and text with no date-time stamp is returned unchanged;
        // only a parsed stamp is rewritten.
        if (time == null) time = "";
		else {

			Calendar calendar = parseCalendar(time);
			if (calendar != null) {
				Calendar now = Calendar.getInstance();

				long target = calendar.getTimeInMillis();
				long nowTime = now.getTimeInMillis();
				// Positive when the stamp is in the past. A future stamp gives a negative interval
				// and lands in the first branch.
				long interval = nowTime - target;
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);

				// Under one minute, including any future time, the result is 刚刚. One to 59 minutes
				// give whole minutes, so an interval of 150000 ms gives 2分钟前.
				if (interval < 1000 * 60) time = "刚刚";
				else if (interval >= 1000 * 60 && interval < 1000 * 3600) {
					time = String.format("%s分钟前", (interval / 60 / 1000));
				}
                else {

                    // From one hour on, the boundaries are local midnights. now is reset to today
                    // at 00:00:00, and a stamp after that shows whole hours, so 3.5 hours gives
                    // 3小时前.
                    now.set(year, month, day, 0, 0, 0);


                    if (target >= now.getTimeInMillis()) {
                        time = String.format("%s小时前", (interval / 1000 / 3600));
                    }
                    else {
                        // Calendar.set normalises day - 1 and day - 2, so on the 1st of a month
                        // these roll back into the previous month.
                        now.set(year, month, day - 1, 0, 0, 0);
                        if (target >= now.getTimeInMillis()) {
                            time = "昨天";
                        }
                        else {
                            now.set(year, month, day - 2, 0, 0, 0);
                            if (target >= now.getTimeInMillis()) {
                                time = "前天";
                            }
                            else {


                                // Older stamps use fixed 30-day months of interval, so 45 days
                                // gives 1月前. From 360 days on, the result is the difference of the
                                // YEAR fields, not a division.
                                if (interval < 1000L * 86400 * 30) {
                                    time = String.format("%s天前", interval / 1000 / 86400);
                                }
                                else if (interval < 1000L * 86400 * 30 * 12) {
                                    time = String.format("%s月前", interval / 1000 / 86400 / 30);
                                }
                                else {
                                    time = String.format("%s年前", now.get(Calendar.YEAR) - calendar.get(Calendar.YEAR));
                                }
                            }
                        }
                    }
                }
			}
		}
		return time;
	}

    /**
     * Parses with parseCalendar, so any text without a full date-time reaches the null branch
     * below.
     */
    public static String formatDayRelative(String datetime) {
        return formatDayRelative(parseCalendar(datetime));
    }

    /**
     * Uses the same midnight boundaries as formatRelativeTime to pick 今天, 昨天 or 前天, and future
     * stamps count as 今天. Anything older shows whole 24-hour periods of interval, so a stamp three
     * days and a few hours back gives 3天前.
     */
    public static String formatDayRelative(Calendar calendar) {
        if (calendar == null) {
            return "?天前";
        }
        else {
            Calendar now = Calendar.getInstance();
            long target = calendar.getTimeInMillis();
            long nowTime = now.getTimeInMillis();
            long interval = nowTime - target;
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);

            now.set(year, month, day, 0, 0, 0);
            if (target >= now.getTimeInMillis()) {
                return "今天";
            }
            else {
                now.set(year, month, day - 1, 0, 0, 0);
                if (target >= now.getTimeInMillis()) {
                    return "昨天";
                }
                else {
                    now.set(year, month, day - 2, 0, 0, 0);
                    if (target >= now.getTimeInMillis()) {
                        return "前天";
                    }
                    else {
                        return String.format("%s天前", interval / 1000 / 86400);
                    }
                }
            }
        }
    }

    public static String weekdayName(Calendar calendar) {
        if (calendar == null) return "星期?";
        else {
            String[] daysNames = new String[]{
                    "星期日",
                    "星期一",
                    "星期二",
                    "星期三",
                    "星期四",
                    "星期五",
                    "星期六"
            };
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one indexes this
            // array, which starts with Sunday.
            return daysNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }
    }

    public static String weekdayOf(String datetime) {
        Calendar calendar = parseCalendar(datetime);
        return weekdayName(calendar);
    }

    public static String formatDayWithWeekday(String datetime) {
        Calendar calendar = parseCalendar(datetime);
        // Compares the day numbers from localDay, so a stamp on yesterday's date gives 昨天 even
        // across a month or year end. Any other date, including a future one, shows a zero-padded
        // month/day, e.g. 2020-03-05 gives 03/05 / 星期四.
        if (calendar == null) return "??/?? 星期?";
        else {
            Calendar now = Calendar.getInstance();
            String weekday = weekdayName(calendar);

            long nowDay = localDay(now);
            long targetDay = localDay(calendar);

            if (nowDay - targetDay == 0) return "今天 / " + weekday;
            else if (nowDay - targetDay == 1) return "昨天 / " + weekday;
            else {
                // Calendar.MONTH is zero-based
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                return String.format("%s/%s / %s", StringUtils.padTwoDigits(month), StringUtils.padTwoDigits(day), weekday);
            }
        }
    }

    /**
     * Days since 1970-01-01 on the calendar's own clock, so that consecutive dates differ by one
     * across months and years.
     */
    private static long localDay(Calendar calendar) {
        return (calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
    }

    public static String padTwoDigits(int value) {
        // Values 0 to 9 gain a leading zero, so 7 gives 07; values from 10 upward are unchanged.
        return (value < 10 ? "0" : "") + value;
    }

    public static String formatTimeOfDay(String datetime) {
        Calendar calendar = parseCalendar(datetime);

        if (calendar != null) {
            Calendar now = Calendar.getInstance();
            // copy so the shared parser keeps its pattern
            SimpleDateFormat dateFormat = (SimpleDateFormat) dateTimeFormat.get().clone();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // 上午 covers hours 0 to 11 and 下午 covers 12 to 23, while HH keeps 24-hour digits, so
            // 15:30 gives 下午 15:30. The Chinese characters are not pattern letters, so
            // SimpleDateFormat copies them literally.
            String timeDesc = (hour >= 0 && hour < 12 ? "上午" : "下午") + " HH:mm";


                // The same local day shows only the time and the previous day adds 昨天. Any other
                // stamp, future ones included, adds MM-dd within the current year or the full date
                // otherwise.
                if (localDay(now) == localDay(calendar)) {
                    dateFormat.applyPattern(timeDesc);
                }
                else {
                    long days = localDay(now) - localDay(calendar);

                    if (days == 1) {
                        dateFormat.applyPattern("昨天 " + timeDesc);
                    }
                    else {
                        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                            dateFormat.applyPattern("MM-dd " + timeDesc);
                        }
                        else {
                            dateFormat.applyPattern("yyyy-MM-dd " + timeDesc);
                        }
                    }
                }

                Date date = calendar.getTime();
                datetime = dateFormat.format(date);

        }

        // Input without a parseable stamp skips the branch above and is returned unchanged.
        return datetime;
    }
	
	public static boolean isToday (String str){
		Date date = parseDate(str);
		Date today = new Date();
		// Compares the yyyy-MM-dd strings of now and of the parsed stamp, so any time on today's
		// date counts; unparseable input gives false.
		return (date != null && dateFormat.get().format(today).equals(dateFormat.get().format(date)));
	}

    public static boolean isSameDay(String datetime1, String datetime2) {
        boolean same = false;
        // Null, empty or unparseable inputs give false. Only the date part is compared, in the
        // default time zone.
        if (!TextUtils.isEmpty(datetime1) && !TextUtils.isEmpty(datetime2)) {
            Date date1 = parseDate(datetime1);
            Date date2 = parseDate(datetime2);
            same = date1 != null && date2 != null && dateFormat.get().format(date1).equals(dateFormat.get().format(date2));
        }
        return same;
    }
	
	public static String currentDateTime() {
		return dateTimeFormat.get().format(new Date());
	}

    public static long secondsBetween(String datetime1, String datetime2) {
        long seconds = 0;
        try {
            Date date1 = dateTimeFormat.get().parse(datetime1);
            Date date2 = dateTimeFormat.get().parse(datetime2);
            // Positive when datetime2 is later, so 10:00:00 to 10:01:30 gives 90. A parse failure
            // prints the trace and yields 0, the same value as equal times.
            seconds = (date2.getTime() - date1.getTime()) / 1000;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return seconds;
    }
	
	/**
	 * 一半不要用isEmpty，因为有些是有空白效果的
	 */
	@Deprecated
	public static boolean isBlank(String str) {
		int strLen;
		// Only space, tab, CR and LF count as blank, unlike String.trim, which drops every char up
		// to U+0020.
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			char ch = str.charAt(i);
			if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isEmail(String email){
		// Blank input is rejected before matching. The pattern runs on the untrimmed string, so
		// surrounding spaces make it fail.
		if (email == null || email.trim().length() == 0) return false;
		return emailPattern.matcher(email).matches();
	}
	
	public static boolean isImageUrl(String url) {
		if (url == null || url.trim().length() == 0) return false;
		return imagePattern.matcher(url).matches();
	}
	
	public static boolean isUrl(String url) {
		if (url == null || url.trim().length() == 0) return false;
		return urlPattern.matcher(url).matches();
	}
	
	public static int parseIntOrDefault(String text, int defVal) {
		try {
			// Any failure, such as null or text like 12a, returns defVal after a debug log.
			return Integer.parseInt(text);
		}
		catch (Exception e) {
			Log.d("WeldaRen", e.getMessage());
			return defVal;
		}
	}
	
	public static int toInt(Object obj) {
		if (obj == null) return 0;
		// Goes through toString, so an Integer or a numeric String both work, while 3.5 fails and
		// gives 0.
		return parseIntOrDefault(obj.toString(), 0);
	}
	
	public static long parseLong(String str){
		long num = 0;
		try{
			// Any parse failure leaves the result at 0.
			num = Long.parseLong(str);
		}
		catch(Exception ex){}
		return num;
	}
	
	public static boolean parseBoolean(String str){
		boolean b = false;
		try{
			// Boolean.parseBoolean returns true only for "true" in any case and false for
			// everything else, including null.
			b = Boolean.parseBoolean(str);
		}
		catch(Exception ex){}
		return b;
	}
	
	public static String nullToEmpty(String str){
		return str == null ? "" : str;
	}
	
	public static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line;
		// Decodes with the platform default charset and puts <br> after every line, so a two-line
		// stream gives a<br>b<br>. The finally block closes the reader, and with it the stream,
		// even after a read error, and the text read so far is returned.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line).append("<br>");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static String safeSubstring(int startIndex, int len, String str) {
		if (str == null) return "";
		
		int length = str.length();
		// start is clamped into 0..length and a negative len counts as 1, then end is capped at
		// length. For example, (8, 5, "abcdefghij") gives ij and a start of 20 gives an empty
		// string.
		int start = startIndex < 0 ? 0 : startIndex;
		int end = 0;
		if (start > length) start = length; 
		end = start + (len < 0 ? 1 : len);		
		end = end > length ? length : end;
		
		return str.substring(start, end);
	}
	
	public static int currentWeekOfYear() {
		return weekOfYear(new Date());
	}
	
	public static int weekOfYear(Date date) {
		Calendar cal = Calendar.getInstance();
		// Weeks start on Monday and the result is one less than WEEK_OF_YEAR; a raw 0, meaning the
		// first week, is reported as 52. The minimal-days rule for the first week still comes from
		// the default locale.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		int weekNum = cal.get(Calendar.WEEK_OF_YEAR) - 1;
		if (weekNum == 0) {
			weekNum = 52;
		}
		if (weekNum <= 0) weekNum = 1;
		return weekNum;
	}
	
	public static int[] todayYearMonthDay() {
		int results[] = new int[3];
		// Splits a yyyy-MM-dd rendering of now into {year, month 1-12, day}. Any part that fails
		// to parse becomes 0.
		String[] dates = formatCurrent("yyyy-MM-dd").split("-");
		for (int i = 0; i < 3; i++) {
			try {
				results[i] = Integer.parseInt(dates[i]);
			}
			catch (Exception e) { results[i] = 0; }
			
		}
		return results;
	}
	
	public static String formatCurrent(String formatStr) {
		// Builds a new formatter on each call, so formatStr can be any pattern without touching
		// the shared ThreadLocals. An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.getDefault());
		return format.format(new Date());
	}

    public static boolean isPhoneNumber(String str) {
        // Accepts exactly eleven digits and nothing else, so spaces, dashes or a leading + all
        // fail.
        Pattern p = Pattern.compile("\\d{11}");
        return p.matcher(str).matches();
    }

    public static String normalizeDateTime(String datetime) {
        // Takes the first date-like run and the first time-like run anywhere in the text and joins
        // them with two spaces, so 2020-3-5T8:9:10 gives 2020-3-5  8:9:10. Digits are not padded,
        // and if either part is missing the input is returned unchanged.
        Pattern datePattern = Pattern.compile("\\d+-\\d+-\\d+");
        Pattern timePattern = Pattern.compile("\\d+:\\d+:\\d+");
        Matcher m = datePattern.matcher(datetime);
        if (m.find()) {
            String date = m.group();
            m = timePattern.matcher(datetime);
            if (m.find()) {
                String time = m.group();
                return date + "  " + time;
            }

        }
        return datetime;
    }
}

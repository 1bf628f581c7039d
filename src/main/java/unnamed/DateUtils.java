package unnamed;

import android.content.Context;

import com.sytenia.powerclean2020.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    // Names of the dated recycle-bin folders.
    private static final String DAY_FORMAT = "yyyyMMdd";

    public static String getTimeString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    // Week day in the app's current language, e.g. "Mon" for "EEE".
    public static String getWeekString(long time, String format, ApplicationEx app) {
        Locale locale = app.getResources().getConfiguration().locale;
        return new SimpleDateFormat(format, locale).format(new Date(time));
    }

    public static String getDateStringFromLong(long time, Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(time));
    }

    public static String getDateStringForToday() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date(System.currentTimeMillis()));
    }

    // Reads a name written by getDateStringForToday; null when it is not such a date.
    public static Date getDateFromFormatString(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static long stringTimeToLong(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int getHourFromString(String text, String format) {
        return getField(text, format, Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteFromString(String text, String format) {
        return getField(text, format, Calendar.MINUTE);
    }

    private static int getField(String text, String format, int field) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(text));
        } catch (Exception e) {
            return 0;
        }
        return calendar.get(field);
    }

    public static int getDayInYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getTodayDayInYear() {
        return getDayInYear(System.currentTimeMillis());
    }

    public static int getTodayDayInYear1() {
        return getTodayDayInYear();
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isYesterday(long time) {
        return isSameDay(time, System.currentTimeMillis() - DAY_MS);
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    // True when at least the given number of days lies between the two times.
    public static boolean isIntervalDay(long from, long to, int days) {
        return to - from >= days * DAY_MS;
    }

    // True when the time is later than the start of the given day.
    public static boolean isAfterTheday(long time, String day, String format) {
        long dayStart = stringTimeToLong(day, format);
        return dayStart > 0 && time > dayStart;
    }

    // True when the current hour lies in [startHour, endHour).
    public static boolean isStopBatteryStat(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= startHour && hour < endHour;
    }

    // Splits a duration into whole hours and the remaining minutes.
    public static long[] getHMStringByTime(long millis) {
        long minutes = millis / 60000;
        return new long[]{minutes / 60, minutes % 60};
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // The night-mode window set in the smart lock settings; it may run past midnight.
    public static boolean isDuringBedtime() {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        String start = (String) AdPrefs.get(context, "start_time_bedside_smartlock", "00:00");
        String end = (String) AdPrefs.get(context, "end_time_bedside_smartlock", "07:00");
        int startMinute = getHourFromString(start, "HH:mm") * 60 + getMinuteFromString(start, "HH:mm");
        int endMinute = getHourFromString(end, "HH:mm") * 60 + getMinuteFromString(end, "HH:mm");
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (startMinute <= endMinute) {
            return minute >= startMinute && minute < endMinute;
        }
        return minute >= startMinute || minute < endMinute;
    }

    public static void setMainPageADTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("main_page_ad_time", System.currentTimeMillis()).apply();
    }

    public static void setMemoryBoostTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("memory_boost_time", System.currentTimeMillis()).apply();
    }

    public static long getMemoryBoostTime() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getLong("memory_boost_time", 0L);
    }
}

/*
 * Formatting contract that turns millisecond values, Dates or Calendars into text, either as a new
 * String or into a caller-supplied StringBuffer; the pattern, time zone and locale behind the
 * output can be queried.
 */
package com.rallatra.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter {
    public abstract String format(long l);

    public abstract String format(Date date);

    public abstract String format(Calendar calendar);

    public abstract StringBuffer format(long l, StringBuffer sb);

    public abstract StringBuffer format(Date date, StringBuffer sb);

    public abstract StringBuffer format(Calendar calendar, StringBuffer sb);

    public abstract String getPattern();

    public abstract TimeZone getTimeZone();

    public abstract Locale getLocale();

    /**
     * Generic overload with the java.text.Format signature.
     */
    public abstract StringBuffer format(Object o, StringBuffer sb, FieldPosition fieldposition);
}

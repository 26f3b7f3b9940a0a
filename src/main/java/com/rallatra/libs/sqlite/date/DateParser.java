/*
 * Parsing contract modelled on the java.text parse methods: strings become a Date or a generic
 * Object, and the pattern, time zone and locale in use can be queried.
 */
package com.rallatra.libs.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DateParser {
    public abstract Date parse(String s) throws ParseException;

    public abstract Date parse(String s, ParsePosition pos);

    public abstract String getPattern();

    public abstract TimeZone getTimeZone();

    public abstract Locale getLocale();

    public abstract Object parseObject(String s) throws ParseException;

    public abstract Object parseObject(String s, ParsePosition pos);
}

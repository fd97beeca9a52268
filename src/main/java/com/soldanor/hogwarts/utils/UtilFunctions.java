/*
 * Static helpers that turn date strings into Date objects and back through SimpleDateFormat
 * patterns, and pick a default avatar drawable from a gender string. Each method builds its own
 * formatter, so no formatter is shared between calls or threads. Unparsable text is logged and
 * yields null, and the format-to-format converter builds on the two-argument parser.
 */
package com.soldanor.hogwarts.utils;

import android.text.TextUtils;
import android.util.Log;

import com.soldanor.hogwarts.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilFunctions {

    /**
     * Keeps only the text before the first T and parses it as yyyy-MM-dd in the default time zone.
     * An input like yyyy-MM-ddTHH:mm:ss therefore gives midnight of that day, and a null string
     * throws.
     */
    public static Date convertStringDate(String strDate) {
        Date date = null;
        try {
            String regex = "T";
            String arr[] = strDate.split(regex, 2);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.parse(arr[0]);
        } catch (ParseException e) {
            Log.e("ToraError", "convertStringDate = " +e.toString());
            date = null;
        }
        return date;
    }
    public static Date convertStringDate(String strDate, String strFormat) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(strFormat);
            date = format.parse(strDate);
        } catch (ParseException e) {
            Log.e("ToraError", "convertStringDate = " +e.toString());
            date = null;
        }
        return date;
    }
    public static String convertDateToString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);
    }
    /**
     * Returns the input unchanged when it does not parse with fromFormat, so a string always comes
     * back. For example, dd/MM/yyyy text converted to yyyy-MM-dd has its fields reordered, while
     * text in any other layout passes through as is.
     */
    public static String convertDateFormat(String strDate, String fromFormat,String toFormat) {
        Date date =convertStringDate(strDate,fromFormat);
        DateFormat dateFormat = new SimpleDateFormat(toFormat);
        return date == null ? strDate : dateFormat.format(date);
    }
    public static String convertDateToString(Date date,String strFormat) {
        DateFormat dateFormat = new SimpleDateFormat(strFormat);
        return dateFormat.format(date);
    }
    public static String getYear(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        return dateFormat.format(date);
    }
    /**
     * Matches the lower-cased gender against male, female and group. Anything else falls back to
     * the female avatar, and a null gender throws.
     */
    public static int getDefProfilePic(String gender) {
        int imgResources = R.drawable.femaleavatar;
        if (TextUtils.equals("male",gender.toLowerCase())) {
            imgResources = R.drawable.maleavatar;
        } else if (TextUtils.equals("female",gender.toLowerCase())) {
            imgResources = R.drawable.femaleavatar;
        } else if(TextUtils.equals("group",gender.toLowerCase())) {
            imgResources = R.drawable.group;
        }
        return imgResources;
    }
}

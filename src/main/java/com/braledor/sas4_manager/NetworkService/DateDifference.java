/*
 * Splits the time between two "yyyy-MM-dd HH:mm:ss" timestamps into calendar-like parts. The
 * constructor computes all five parts once, and the getters return those stored values.
 */
package com.braledor.sas4_manager.NetworkService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateDifference {
    private String end_date , start_date ;
    private long difference_In_Seconds;
    private long difference_In_Minutes;
    private long difference_In_Hours;
    private long difference_In_Days;
    private long difference_In_Years;

    // forward: end minus start; otherwise start minus end
    public DateDifference(String end_date, String start_date , boolean forward) {
        this.end_date = end_date;
        this.start_date = start_date;

        // Both strings are parsed in the device's default time zone, so a daylight-saving shift
        // between them changes the result by an hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d1 = format.parse(start_date);
            Date d2 = format.parse(end_date);



            long difference = 0;
            // When forward is true the result is end minus start; otherwise it is start minus end.
            // If the result is negative, Java's % keeps the sign, so every part comes out zero or
            // negative.
            if (forward) {
                difference = d2.getTime() - d1.getTime();
            }
            if (!forward) {
                    difference = d1.getTime() - d2.getTime();
            }

             // Each part is the total in that unit modulo the next larger unit. For example,
             // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
             difference_In_Seconds
                    = TimeUnit.MILLISECONDS.toSeconds(difference)
                    % 60;

             difference_In_Minutes
                    = TimeUnit.MILLISECONDS.toMinutes(difference)
                    % 60;

             difference_In_Hours
                    = TimeUnit.MILLISECONDS.toHours(difference)
                    % 24;

             // Years are taken as 365 days each. For example, 400 days gives 1 year and 35 days.
             difference_In_Days
                    = TimeUnit.MILLISECONDS.toDays(difference)
                    % 365;

             difference_In_Years
                    = TimeUnit.MILLISECONDS.toDays(difference) / 365;


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public long getDifference_In_Minutes() {
        return difference_In_Minutes;
    }

    public void setDifference_In_Minutes(long difference_In_Minutes) {
        this.difference_In_Minutes = difference_In_Minutes;
    }

    public long getDifference_In_Hours() {
        return difference_In_Hours;
    }

    public void setDifference_In_Hours(long difference_In_Hours) {
        this.difference_In_Hours = difference_In_Hours;
    }

    public long getDifference_In_Days() {
        return difference_In_Days;
    }

    public void setDifference_In_Days(long difference_In_Days) {
        this.difference_In_Days = difference_In_Days;
    }

    public long getDifference_In_Years() {
        return difference_In_Years;
    }

    public void setDifference_In_Years(long difference_In_Years) {
        this.difference_In_Years = difference_In_Years;
    }




    public long getDifference_In_Seconds() {
        return difference_In_Seconds;
    }

    public void setDifference_In_Seconds(long difference_In_Seconds) {
        this.difference_In_Seconds = difference_In_Seconds;
    }
}

/*
 * Holds one player's score together with text keys that combine country, period and points. The
 * full constructor stamps the creation time and derives five keys from the current calendar in the
 * default time zone. The empty constructor and the setters leave every field to be filled one by
 * one. getPeriodPoints reads points back out of the week or month key, and getWeekYear keeps a
 * week's year consistent across the turn of the year.
 */
package com.galriria.getfourteen;

import java.util.Calendar;
import java.util.TimeZone;

public class HighScore {

    private String mUserID;
    private String mUserName;
    private String mCountry;
    private int mPoints;
    private long mTime;
    /**
     * Points are zero-padded to six digits, e.g. 1234 becomes "001234", so keys with the same
     * prefix compare in point order as plain text for points up to 999999.
     */
    private String mCountryPoints;
    private String mMonthPoints;
    private String mWeekPoints;
    private String mCountryMonthPoints;
    private String mCountryWeekPoints;


    public HighScore() {
    }

    public HighScore(String userID, String userName, String country, int points) {
        mUserID = userID;
        mUserName = userName;
        mCountry = country;
        mPoints = points;
        mCountryPoints = country + "_" + String.format ("%06d", points);
        mTime = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; the month is not padded, so January gives
        // "_1_".
        int month = cal.get(Calendar.MONTH) + 1;
        int week = cal.get(Calendar.WEEK_OF_YEAR);

        // Year, month and points, e.g. 1234 points in March from country "HU" give
        // "<year>_3_001234" and "HU_<year>_3_001234".
        mMonthPoints = String.valueOf(year) + "_" + String.valueOf(month) + "_" + String.format ("%06d", points);
        mCountryMonthPoints = country + "_" + mMonthPoints;

        // Uses the week-based year, so days grouped into week 1 of the next year are filed under
        // that year.
        mWeekPoints = String.valueOf(getWeekYear(cal)) + "_" + String.valueOf(week) + "_" + String.format ("%06d", points);
        mCountryWeekPoints = country + "_" + mWeekPoints;
    }

    /**
     * The year that the week of cal belongs to: the last days of December can be in week 1 of the
     * next year, and the first days of January in the last week of the year before.
     */
    public static int getWeekYear(Calendar cal) {
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        // A December date in week 1 counts for the next year, and a January date in week 51 or
        // later counts for the previous year.
        if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
            return cal.get(Calendar.YEAR) + 1;
        } else if (week > 50 && cal.get(Calendar.MONTH) == Calendar.JANUARY) {
            return cal.get(Calendar.YEAR) - 1;
        }
        return cal.get(Calendar.YEAR);
    }

    public String getUserID() {
        return mUserID;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getCountry() {
        return mCountry;
    }

    public int getPoints() {
        return mPoints;
    }

    // 1 = week, 2 = month, anything else = all-time points
    public int getPeriodPoints(int type) {

        // Week and month points are parsed from the text after the last underscore, e.g.
        // "..._001234" gives 1234; these keys must have been set by the full constructor or the
        // setters.
        switch(type) {
            case 1:
            {
                int idx = mWeekPoints.lastIndexOf("_");
                return Integer.parseInt(mWeekPoints.substring(idx + 1));
            }

            case 2:
            {
                int idx = mMonthPoints.lastIndexOf("_");
                return Integer.parseInt(mMonthPoints.substring(idx + 1));
            }

            default:
                return mPoints;
        }

    }

    public long getTime() {
        return mTime;
    }

    public String getCountryPoints()
    {
        return mCountryPoints;
    }

    public String getCountryMonthPoints()
    {
        return mCountryMonthPoints;
    }

    public String getCountryWeekPoints()
    {
        return mCountryWeekPoints;
    }

    public String getMonthPoints()
    {
        return mMonthPoints;
    }

    public String getWeekPoints()
    {
        return mWeekPoints;
    }

    public void setUserID(String newUserID) {
        mUserID = newUserID;
    }

    public void setUserName(String newUserName) {
        mUserName = newUserName;
    }

    public void setCountry(String newCountry) {
        mCountry = newCountry;
    }

    /**
     * Changes only mPoints; the composite keys, and the period points parsed from them, keep the
     * old value.
     */
    public void setPoints(int newPoints) {
        mPoints = newPoints;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public void setCountryPoints(String mCountryPoints) {
        this.mCountryPoints = mCountryPoints;
    }

    public void setCountryMonthPoints(String mCountryMonthPoints) {
        this.mCountryMonthPoints = mCountryMonthPoints;
    }

    public void setCountryWeekPoints(String mCountryWeekPoints) {
        this.mCountryWeekPoints = mCountryWeekPoints;
    }

    public void setMonthPoints(String mMonthPoints) {
        this.mMonthPoints = mMonthPoints;
    }

    public void setWeekPoints(String mWeekPoints) {
        this.mWeekPoints = mWeekPoints;
    }
}

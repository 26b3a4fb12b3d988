/*
 * Stores a date and a time of day as two plain integers, yyyymmdd and hhmmss, and converts them to
 * and from java.util.Date for arithmetic and comparison. Factories turn strings or a Date into an
 * instance. getDateObject rebuilds a Date from the zero-padded strings, and each add method goes
 * through that Date and a Calendar, then formats the result back into the integers. Comparisons
 * and day counts also run through getDateObject, so they use the device's default time zone.
 */
package com.jalririo.taipingshan.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeObject {

    // 日期存成8碼int
    // yyyymmdd
    private int originDateData;

    // 時間存成6碼int
    // hhmmss
    private int originTimeData;

    // 由init型別檢測儲存
    public DateTimeObject(String dateFromDB, String timeFromDB){
        // Both fields are assigned only when both strings parse as non-negative integers;
        // otherwise neither is set and each keeps the int default 0. The digits are not checked
        // against calendar ranges.
        int date_temp;
        int time_temp;
        date_temp = -1;
        time_temp = -1;
        try{
            date_temp = Integer.parseInt(dateFromDB);
        }catch (NumberFormatException e){
            date_temp = -1;
        }
        try{
            time_temp = Integer.parseInt(timeFromDB);
        }catch (NumberFormatException e){
            time_temp = -1;
        }
        if(date_temp >= 0 && time_temp >= 0){
            this.originDateData = date_temp;
            this.originTimeData = time_temp;
        }
    }


    public static DateTimeObject newInstance(String dateFromDB, String timeFromDB){
        DateTimeObject obj = new DateTimeObject(dateFromDB, timeFromDB);
        // Returns the object only when both stored values are non-negative, and null otherwise.
        if(obj.getDateInteger() >= 0 && obj.getTimeInteger() >= 0)
            return obj;
        else
            return null;
    }

    public static DateTimeObject newInstance(String dateFromDB){
        // The time defaults to midnight, stored as 0.
        return newInstance(dateFromDB, "0");
    }

    public static DateTimeObject newInstance(Date date){
        // Formats the Date in the default time zone, so the stored fields are local wall-clock
        // values.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        return newInstance(dateFormat.format(date), timeFormat.format(date));
    }

    public static DateTimeObject newInstance(){
        return newInstance(new Date());
    }

    // getters
    public int getDateInteger(){
        return this.originDateData;
    }

    public int getTimeInteger(){
        return this.originTimeData;
    }

    public String getDateString(){
        // Zero-padding keeps a value with fewer digits at eight characters, which the fixed
        // substrings in getDateObject rely on.
        return String.format("%08d", originDateData);
    }

    public String getTimeString(){
        return String.format("%06d", originTimeData);
    }

    public Date getDateObject(){
        // Splits the padded strings by position: time 93000 pads to 093000 and becomes 09:30:00.
        // Any parse failure returns null instead of throwing.
        String date = getDateString();
        String time = getTimeString();
        // 組成 yyyy-MM-dd HH:mm:ss 格式
        String formatString = date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6)+" "+
                time.substring(0,2)+":"+time.substring(2,4)+":"+time.substring(4);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try{
            return format.parse(formatString);
        }catch (Exception e){
            return null;
        }
    }

    // ********* self functional  *************
    // addXxx(int value):void ==> +value
    // reset(date, time):void ==> 該物件仍存在，但時間重置
    // 新增年
    public void addYears(int number){
        // Zero and negative counts are ignored, as in every add method below. Adding years, months
        // or days rewrites only the date field and leaves the time field as it was.
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = dateFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
        }
    }

    // 新增月
    public void addMonths(int number){
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = dateFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
        }
    }

    // 新增天
    public void addDays(int number){
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = dateFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
        }
    }

    // 新增小時
    public void addHours(int number){
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding hours, minutes or seconds can cross midnight, so both fields are rewritten
            // from the new Date. For example, 23:30:00 plus 1 hour gives 00:30:00 on the next day.
            calendar.add(Calendar.HOUR_OF_DAY, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            String dateStr = dateFormat.format(dateOfNew);
            String timeStr = timeFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
            this.originTimeData = Integer.valueOf(timeStr);
        }
    }

    // 新增分鐘
    public void addMinutes(int number){
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            String dateStr = dateFormat.format(dateOfNew);
            String timeStr = timeFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
            this.originTimeData = Integer.valueOf(timeStr);
        }
    }

    // 新增秒
    public void addSeconds(int number){
        if(number > 0){
            Date date = getDateObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, number);
            Date dateOfNew = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            String dateStr = dateFormat.format(dateOfNew);
            String timeStr = timeFormat.format(dateOfNew);
            this.originDateData = Integer.valueOf(dateStr);
            this.originTimeData = Integer.valueOf(timeStr);
        }
    }

    // 重置
    public void reset(String dateFromDB, String timeFromDB){
        // 建立讓內建檢測跑一次
        DateTimeObject temp = newInstance(dateFromDB, timeFromDB);
        // Copies the two fields from an instance built by the factory, so the same checks apply
        // and this object changes in place rather than being replaced.
        this.originDateData = temp.originDateData;
        this.originTimeData = temp.originTimeData;
    }

    public void reset(String dateFromDB){
        reset(dateFromDB, "0");
    }

    // 是否過期
    public boolean isPassed(){
        // True only when this moment is strictly earlier than the current time; an equal instant
        // counts as not passed.
        Date thisTime = getDateObject();
        Date current = new Date();
        if(thisTime.before(current))
            return true;
        else{
            return false;
        }
    }
    // 是否過期于某個物件的日期后
    public boolean isPassed(DateTimeObject date){
        Date otherTime = date.getDateObject();
        Date thisTime = getDateObject();
        // Unlike isPassed(), an equal instant counts as passed: the result is true whenever this
        // moment is the same as or later than the other.
        if(!thisTime.before(otherTime))
            return true;
        else{
            return false;
        }
    }

    // 是今天
    public boolean isToday(){
        DateTimeObject now = newInstance();
        // Compares only the eight-digit date strings, so the time fields are ignored.
        if(now.getDateString().equals(getDateString())){
            return true;
        }else{
            return false;
        }
    }

    // 和某個時間相隔的天數
    public int getFewDaysBetween(DateTimeObject date){
        Date otherTime = date.getDateObject();
        Date thisTime = getDateObject();
        // Divides the millisecond difference by one day and truncates toward zero: 36 hours later
        // gives 1, and 36 hours earlier gives -1. The result is positive when the argument is
        // later.
        return (int)((otherTime.getTime()-thisTime.getTime())/86400000);
    }

    // 原始資料輸出
    public int getOriginDateData(){
        return this.originDateData;
    }

    public int getOriginTimeData(){
        return this.originTimeData;
    }
}

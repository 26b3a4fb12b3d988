/*
 * Wraps one DateTimeObject with four independent boolean flags that are read and written through
 * plain getters and setters. Nothing links the flags to each other or to the date, and every flag
 * starts false.
 */
package com.jalririo.taipingshan.tools;

public class AdObject {
    private DateTimeObject dateData;
    private boolean strong;
    private boolean pick;
    private boolean strongWeekSet;
    private boolean pickWeekSet;

    // constructor
    public AdObject(String dateString){
        dateData = DateTimeObject.newInstance(dateString);
        if(dateData != null){
            strong = false;
            pick = false;
            strongWeekSet = false;;
            pickWeekSet = false;
        }
    }
    public AdObject(DateTimeObject dateTimeObject){
        dateData = dateTimeObject;
        if(dateData != null){
            strong = false;
            pick = false;
            strongWeekSet = false;;
            pickWeekSet = false;
        }
    }

    public DateTimeObject getDate(){
        return dateData;
    }

    public boolean getStrong(){
        return strong;
    }

    public boolean getPick(){
        return pick;
    }

    public boolean getStrongWeekSet(){
        return strongWeekSet;
    }

    public boolean getPickWeekSet(){
        return pickWeekSet;
    }

    public void setStrong(boolean status){
        strong = status;
    }

    public void setPick(boolean status){
        pick = status;
    }

    public void setStrongWeekSet(boolean status){
        strongWeekSet = status;
    }

    public void setPickWeekSet(boolean status){
        pickWeekSet = status;
    }
}

/*
 * Plain holder of one test event's name, value and time, all strings; FloatManager shows the three
 * on separate lines, time first.
 */
package com.renrafen.lib.autotestlib;

/**
 * One logged test event.
 */
public class LogBean {
    private String eventName;
    private String eventValue;
    private String time;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

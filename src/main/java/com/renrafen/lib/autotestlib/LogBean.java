package com.renrafen.lib.autotestlib;

/**
 * One logged test event.
 */
public class LogBean {
    private String eventName;
    private String eventValute;
    private String time;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValute() {
        return eventValute;
    }

    public void setEventValute(String eventValute) {
        this.eventValute = eventValute;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

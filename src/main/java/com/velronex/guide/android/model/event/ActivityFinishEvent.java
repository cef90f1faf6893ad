/*
 * Event object carrying one name string, fixed when the event is built.
 */
package com.velronex.guide.android.model.event;

public class ActivityFinishEvent {

    public final String name;

    public ActivityFinishEvent(String name) {
        this.name = name;
    }
}

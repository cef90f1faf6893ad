/*
 * Event object carrying one int tab position, fixed when the event is built.
 */
package com.velronex.guide.android.model.event;

public class SwitchTabEvent {

    public final int position;

    public SwitchTabEvent(int position) {
        this.position = position;
    }
}

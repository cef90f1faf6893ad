/*
 * Event object carrying one int position, fixed when the event is built.
 */
package com.velronex.guide.android.model.event;

public class RefreshEvent {

    public final int position;

    public RefreshEvent(int position) {
        this.position = position;
    }
}

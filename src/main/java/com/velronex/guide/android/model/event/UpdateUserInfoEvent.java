/*
 * Event whose type tells which user detail changed, PHONE (0) or WXBIND (1); the constructor
 * stores any int unchecked.
 */
package com.velronex.guide.android.model.event;

public class UpdateUserInfoEvent {

    public static final int PHONE = 0;
    public static final int WXBIND = 1;


    public final int type;

    public UpdateUserInfoEvent(int type) {
        this.type = type;
    }
}

/*
 * Event object carrying the File of a new profile image, fixed when the event is built.
 */
package com.velronex.guide.android.model.event;

import java.io.File;

public class ChangeProfileImageEvent {

    public final File imageFile;

    public ChangeProfileImageEvent(File imageFile) {
        this.imageFile = imageFile;
    }
}

/*
 * Result of uploadImage and uploadProfileImage; Gson fills imageId, and toString prints it for
 * logging.
 */
package com.velronex.guide.android.model.entity;

/**
 * 上传图片返回图片id.
 */
public class ImageData {

    public String imageId;

    @Override
    public String toString() {
        return "ImageData{" +
                "imageId=" + imageId +
                '}';
    }
}

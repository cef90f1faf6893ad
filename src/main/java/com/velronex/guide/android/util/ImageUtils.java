package com.velronex.guide.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.socks.library.KLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Helper class for decoding an image (resized), save to file.
 */

public class ImageUtils {

    /**
     * Decode the image from <code>srcUri</code> and resize.
     *
     * @param context   App context
     * @param srcUri    source file.
     * @param expWidth  expected image width.
     * @param expHeight expected image height.
     * @return The bitmap.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri srcUri, int expWidth, int expHeight) {
        // Every failure path leaves outputImage null, so a null return covers an unopenable Uri,
        // an undecodable image and any exception.
        InputStream stream = null;
        Bitmap originalImage = null;
        Bitmap outputImage = null;
        try {
            // Resize bitmap
            stream = context.getContentResolver().openInputStream(srcUri);

            if (stream != null) {
                originalImage = BitmapFactory.decodeStream(stream);

                // Scales to exactly expWidth x expHeight without keeping aspect ratio, so
                // 4000x3000 to 800x800 squeezes the width. The full-size image is decoded first;
                // at 4 bytes per pixel, 4000x3000 takes 48,000,000 bytes.
                outputImage = Bitmap.createScaledBitmap(originalImage, expWidth, expHeight, true);

            }
        } catch (Exception e) {
           KLog.e(e);
        } finally {
            // close stream
            if (stream != null) {
                ValidatorUtils.closeQuietly(stream);
            }
            // createScaledBitmap may return the source bitmap itself
            if (originalImage != null && originalImage != outputImage && !originalImage.isRecycled()) {
                originalImage.recycle();
            }
        }

        return outputImage;
    }

    /**
     * Copy from Uri to local file.
     *
     * @param context    context
     * @param srcUri     Image source.
     * @param outputFile destination local file.
     * @return the copied out file, null if copy error.
     */
    public static File copyUriToFile(Context context, Uri srcUri, File outputFile) {
        // Returns outputFile on success and null when the stream cannot be opened or any read or
        // write throws.
        InputStream stream = null;
        FileOutputStream fileOS = null;
        File photoFile = outputFile;

        try {
            // Copy stream
            stream = context.getContentResolver().openInputStream(srcUri);
            if (stream != null) {
                fileOS = new FileOutputStream(photoFile);
                byte[] bytes = new byte[1024];
                int bytesRead;
                // read() returns -1 only at end of stream; each pass writes only the bytesRead
                // just filled, never the whole 1024-byte buffer.
                while ((bytesRead = stream.read(bytes)) != -1) {
                    fileOS.write(bytes, 0, bytesRead);
                }
                fileOS.flush();
            } else {
                // A provider may return a null stream instead of throwing; that counts as a failed
                // copy.
                photoFile = null;
            }

        } catch (Exception e) {
           KLog.e(e);
            photoFile = null;
        } finally {
            // close stream
            if (stream != null) {
                ValidatorUtils.closeQuietly(stream);
            }
            if (fileOS != null) {
                ValidatorUtils.closeQuietly(fileOS);
            }
        }

        return photoFile;
    }

    /**
     * Decode the image from <code>srcUri</code> and resize, save as png.
     *
     * @param context    App context
     * @param srcUri     source file.
     * @param outputFile destination file.
     * @param expWidth   expected image width.
     * @param expHeight  expected image height.
     * @return The resized image file.
     */
    public static File saveScaledBitmap(Context context, Uri srcUri, File outputFile, int expWidth, int expHeight) {
        File photoFile = null;
        // Returns null when the Uri cannot be read or decoded, and then nothing is written.
        Bitmap outputImage = decodeScaledBitmap(context, srcUri, expWidth, expHeight);
        if (outputImage != null) {
            try {
                if (saveBitmapAsPng(outputImage, outputFile)) {
                    photoFile = outputFile;
                }
            } finally {
                // The bitmap is recycled even if saving throws, so callers only ever get the file,
                // never the bitmap.
                outputImage.recycle();
            }
        }

        return photoFile;
    }

    /**
     * save bitmap as PNG file.
     *
     * @param bitmap     source bitmap.
     * @param outputFile output file
     * @return true saved, false failure.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File outputFile) {
        boolean success;

        FileOutputStream fileOS = null;

        try {
            fileOS = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value 100 has no effect.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (fileOS != null) {
                ValidatorUtils.closeQuietly(fileOS);
            }
        }

        return success;
    }


}

package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

/**
 * EXIF 工具
 */
public class ExifUtils {

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF orientation asks
     * for; 0 when there is no EXIF data or it cannot be read.
     */
    public static int getPictureDegree(byte[] data) {
        if (data == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}

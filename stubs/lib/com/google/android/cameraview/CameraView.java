// Stand-in for Google's CameraView (com.google.android.cameraview, never published; the app calls
// the obfuscated member names OooO/OooO0oO/OooO0oo/OooO00o of its own build). There is no camera
// device here: a FrameLayout that shows a plain preview surface while started and, on
// takePicture(), hands its callbacks the JPEG that stands in front of the lens: the bytes a test
// sets in {@link #picture}, or the file named by the system property "cameraview.picture".
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    /** The picture the next takePicture() hands back (JPEG bytes); null: read "cameraview.picture". */
    public static volatile byte[] picture;

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int flash = 0;
    private int facing = 0;
    private boolean autoFocus;
    private boolean previewing;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** Starts the preview. */
    public void OooO() {
        previewing = true;
        setBackgroundColor(Color.DKGRAY);
    }

    /** Stops the preview. */
    public void OooO0oO() {
        previewing = false;
        setBackgroundColor(Color.BLACK);
    }

    /** Stops the camera and lets it go. */
    public void OooO0oo() {
        OooO0oO();
    }

    /** Adds a callback. */
    public void OooO00o(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Takes a picture while the preview runs: the supplied JPEG goes to every callback on the main
     * thread. Ignored when the preview is stopped or nothing stands in front of the lens.
     */
    public void takePicture() {
        final byte[] data = picture != null ? picture : readPictureFile();
        if (!previewing || data == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private static byte[] readPictureFile() {
        String path = System.getProperty("cameraview.picture");
        if (path == null) {
            return null;
        }
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        } catch (java.io.IOException e) {
            return null;
        }
    }
}

/*
 * Serves WebView file-upload requests through a shared instance. A show* method stores one pending
 * ValueCallback and calls launchChooser, which reads the accept types and capture mode.
 * launchChooser then starts a capture intent or a chooser on the attached activity with
 * REQUEST_CODE. The activity's result must be passed to onActivityResult, which takes the returned
 * data URI or the photo file, answers the pending callback and clears it. attachActivity must come
 * first, or startActivitySafely does nothing. cameraFilePath is set whenever an image capture
 * intent is built and is read back when the result arrives.
 */
package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.io.File;
import java.lang.ref.WeakReference;

import androidx.core.content.FileProvider;

import app.toast.ToastUtils;
import app.util.AppContext;
import config.AppConfig;

/**
 * 描述:通过Intent调用手机上的文件选择、拍照、录像和录音，供H5页面上传文件。<br/>
 * <p>
 * 选择结果通过 onActivityResult(resultCode, data) 交给对应的回调。<br/>
 */
public class FileChooser {
    /**
     * 请求码
     */
    public static final int REQUEST_CODE = 444;

    /**
     * 单例对象
     */
    public static FileChooser instance;

    /**
     * 保存Activity
     */
    public WeakReference<Activity> activityRef;
    /**
     * 选择完要执行的回调方法
     */
    public ValueCallback<Uri> uriCallback;
    /**
     * 选择完要执行的回调方法
     */
    public ValueCallback<String[]> stringsCallback;
    /**
     * 选择完要执行的回调方法
     */
    public ValueCallback<Uri[]> urisCallback;
    /**
     * 拍照时的存储路径
     */
    public String cameraFilePath;
    /**
     * 结果是否接收
     */
    public boolean resultReceived;
    /**
     * 是否已改用全部类型的选择器
     */
    public boolean intentFallback;

    /**
     * Created lazily on first use; after release the next call builds a fresh instance with no
     * pending callbacks.
     */
    public static FileChooser getInstance() {
        if (instance == null) {
            synchronized (FileChooser.class) {
                if (instance == null) {
                    instance = new FileChooser();
                }
            }
        }
        return instance;
    }

    public void release() {
        clearActivityRef();
        instance = null;
    }

    /**
     * Only a weak reference is kept, so a pending chooser does not hold on to a finished activity;
     * any earlier reference is cleared first.
     */
    public void attachActivity(Activity activity) {
        clearActivityRef();
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 调用摄像机拍摄
     */
    public final Intent createVideoCaptureIntent() {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return captureIntent;
    }

    /**
     * 调用摄像机拍照
     */
    public final Intent createImageCaptureIntent() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // Each call makes a new path such as DCIM/browser-photos/<current millis>.jpg and
        // overwrites cameraFilePath. Any chooser that includes image capture, including the
        // all-types one, therefore resets the expected photo location.
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // 通过 FileProvider 交给相机应用：file:// 链接在 Android 7.0 起不能传给其他应用
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AppContext.getContext(), AppConfig.fileAuthority, new File(cameraFilePath)));
        // Lets the camera app write the photo to, and read from, the provider URI.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return captureIntent;
    }

    /**
     * 生成Intent选择器
     */
    public final Intent createChooserIntent(Intent... extras) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // These intents appear as extra entries next to the main EXTRA_INTENT, which callers set
        // after this returns.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extras);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return chooser;
    }

    /**
     * 选择文件
     */
    public final Intent createGetContentIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * 创建全部类型的Intent
     */
    public final Intent createAllTypesIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The main entry picks any openable file; image, video and audio capture are offered
        // beside it.
        Intent chooser = createChooserIntent(
                createImageCaptureIntent(),
                createVideoCaptureIntent(),
                createAudioCaptureIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * 生成录音Intent
     */
    public final Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    public void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public void launchChooser(String acceptTypes, String capture) {
        //解析参数
        if (acceptTypes == null) {
            acceptTypes = "";
        }
        String[] splits = acceptTypes.split(";");
        // The first ';' segment is the MIME type; a null or empty acceptTypes gives "", which
        // falls through to the all-types chooser.
        String type = splits[0];
        //capture
        String captureType = capture;
        if (captureType == null || captureType.length() <= 0) {
            captureType = "filesystem";
        }
        if (capture != null && capture.equals("filesystem")) {
            for (String sp : splits) {
                String[] split = sp.split("=");
                if (split.length == 2 && TextUtils.equals("capture", split[0])) {
                    captureType = split[1];
                }
            }
        }
        // Cleared so a photo path from an earlier request is never used; only building an image
        // capture intent sets it again.
        cameraFilePath = null;
        // For image, video and audio, a matching capture mode (camera, camcorder, microphone)
        // starts capture directly. Any other mode shows a chooser whose main entry is GET_CONTENT
        // for that type, with capture as an extra option.
        if (TextUtils.equals(type, "image/*")) {
            if (TextUtils.equals(captureType, "camera")) {
                startActivitySafely(createImageCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createImageCaptureIntent());
                Intent getContentIntent = createGetContentIntent("image/*");
                chooser.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                startActivitySafely(chooser);
            }
        } else if (TextUtils.equals(type, "video/*")) {
            if (TextUtils.equals(captureType, "camcorder")) {
                startActivitySafely(createVideoCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createVideoCaptureIntent());
                Intent getContentIntent = createGetContentIntent("video/*");
                chooser.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                startActivitySafely(chooser);
            }
        } else if (TextUtils.equals(type, "audio/*")) {
            if (TextUtils.equals(captureType, "microphone")) {
                startActivitySafely(createAudioCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createAudioCaptureIntent());
                Intent getContentIntent = createGetContentIntent("audio/*");
                chooser.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                startActivitySafely(chooser);
            }
        } else {
            startActivitySafely(createAllTypesIntent());
        }
    }

    public String getCameraFilePath() {
        return cameraFilePath;
    }

    public void onActivityResult(int resultCode, Intent intent) {
        // A cancel that arrives while the fallback chooser is marked clears the flag. The pending
        // callback is then answered below like any other cancel.
        if (resultCode == Activity.RESULT_CANCELED && intentFallback) {
            intentFallback = false;
        }
        Uri result = null;
        // Only an OK result that carries an intent can supply a data URI.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        // A photo file is used when no intent came back at all, or when an OK result's intent has
        // no data URI.
        if (result == null && (intent == null || resultCode == Activity.RESULT_OK) && cameraFilePath != null) {
            //没有返回数据时，使用拍照保存的文件
            File cameraFile = new File(cameraFilePath);
            // The photo is used only if the file exists, so a camera that was closed without
            // saving gives null. The media scan broadcast is sent only while the activity is still
            // alive.
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                //通知系统扫描新文件
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(result);
                Activity activity = activityRef == null ? null : activityRef.get();
                if (activity != null && !activity.isDestroyed()) {
                    activity.sendBroadcast(scanIntent);
                }
            }
        }
        // Callbacks are checked in the order strings, URI array, then single URI, and only one is
        // answered. It is then cleared so the next show* call is accepted. Array callbacks receive
        // null rather than an empty array when nothing was chosen.
        if (stringsCallback != null) {
            if (result != null) {
                stringsCallback.onReceiveValue(new String[]{
                        result.toString()
                });
            } else {
                stringsCallback.onReceiveValue(null);
            }
            stringsCallback = null;
        } else if (urisCallback != null) {
            if (result != null) {
                urisCallback.onReceiveValue(new Uri[]{result});
            } else {
                urisCallback.onReceiveValue(null);
            }
            urisCallback = null;
        } else {
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
        resultReceived = true;
        intentFallback = false;
    }

    public boolean getResultReceived() {
        return resultReceived;
    }

    public void showChooserForUris(ValueCallback<Uri[]> uploadMsg, String acceptTypes, String capture) {
        // While a request of this kind is pending, a new one is ignored and its callback is never
        // answered.
        if (urisCallback != null) return;
        urisCallback = uploadMsg;
        launchChooser(acceptTypes, capture);
    }

    public void showChooserForUri(ValueCallback<Uri> uploadMsg, String acceptTypes, String capture) {
        if (uriCallback != null) return;
        uriCallback = uploadMsg;
        launchChooser(acceptTypes, capture);
    }

    public final void startActivitySafely(Intent intent) {
        // Nothing starts if no activity is attached or it is destroyed. If no app handles the
        // intent, intentFallback is set and the all-types chooser is tried; if that fails too, a
        // toast is shown.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                try {
                    intentFallback = true;
                    activity.startActivityForResult(createAllTypesIntent(), REQUEST_CODE);
                } catch (ActivityNotFoundException e1) {
                    ToastUtils.showShortToast("文件上传功能已停用");
                }
            }
        }
    }

    public void showChooserForStrings(ValueCallback<String[]> uploadMsg, String acceptTypes, String capture) {
        if (stringsCallback != null) return;
        stringsCallback = uploadMsg;
        launchChooser(acceptTypes, capture);
    }

}

/*
 * Static helpers that share files and images to WeChat, either through the open SDK request API or
 * by starting WeChat's share activities directly. Each single-item share checks the path, the
 * installation and the file's existence, and reports failures to a ShareCallBack with the fixed
 * messages. When isPaySupported is true and skipFileProvider is false, it passes a FileProvider
 * content Uri with a read grant instead of a raw path. shareImage falls back to shareFile when the
 * image cannot be decoded, and loading the class registers the SDK API through the static
 * initializer.
 */
package com.zendalor.core.third.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lib.base.util.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.wxpay.WxApiHelper;

import app.util.AppContext;

import app.util.DeviceInfoProvider;

import app.toast.ToastUtils;

public class WXShareManager {
    public static final String TAG = WXShareManager.class.getSimpleName();

    public static final String notInstalledMsg = "您还没有安装微信！";
    public static final String fileNotExistMsg = "文件不存在！";
    public static final String fileTooLargeMsg = "文件过大";
    public static final String shareFailedMsg = "分享失败！";

    /**
     * Upper bound used both for the local size check and as the SDK content length limit.
     */
    public static final int    maxFileSize = 100000000;

    static {
        // Runs once when the class is first used, so every static share method sees a registered
        // API.
        WxApiHelper.INSTANCE.ensureRegistered();
    }


    public interface ShareCallBack {
        void onSuccess();

        void onError(String message);
    }


    /**
     * Encodes the bitmap as PNG into memory. Recycling happens after compress, so the returned
     * bytes stay valid even though the bitmap can no longer be drawn.
     */
    public static byte[] bitmapToBytes(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a content Uri under the fixed com.zendalor.tomato.fileprovider authority and grants
     * the com.tencent.mm package read access to it. Returns null when the file is null or missing.
     */
    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            final String authority = String.format("%s.fileprovider", "com.zendalor.tomato");
            String wxid = "com.tencent.mm";
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            context.grantUriPermission(wxid, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * 分享文件
     *
     * @param wxScene  {@link SendMessageToWX.Req#WXSceneSession} | {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    public static void shareFile(final String filePath, int wxScene, ShareCallBack callBack) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "文件路径错误！");
            callBack.onError(fileNotExistMsg);
            return;
        }

        if (!WxApiHelper.INSTANCE.isWxInstalled()) {
            callBack.onError(notInstalledMsg);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, fileNotExistMsg);
            callBack.onError(fileNotExistMsg);
            return;
        }

        try {
            // A failure while reading the size is only logged, and sharing continues without the
            // size check.
            long size = FileUtils.getFileSize(file);
            // The limit is inclusive, so a size of exactly 100000000 is already rejected.
            if (size >= maxFileSize) {
                Log.e(TAG, fileTooLargeMsg);
                callBack.onError(fileTooLargeMsg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WXFileObject wxFileObject = new WXFileObject();

            //使用FileProvider生成Uri访问文件
            String param = file.getAbsolutePath();
            if (WxApiHelper.INSTANCE.isPaySupported() && !DeviceInfoProvider.skipFileProvider()) {
                param = getFileUri(AppContext.get(), file);
            }
            wxFileObject.setFilePath(param);
            wxFileObject.setContentLengthLimit(maxFileSize);

            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxFileObject);
            wxMediaMessage.title = file.getName();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = wxMediaMessage;
            req.scene = wxScene;
            WxApiHelper.INSTANCE.sendRequest(req);
            // Success here means only that the request was handed to sendRequest, not that the
            // user completed the share.
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onError(shareFailedMsg);
            e.printStackTrace();
        }
    }

    /**
     * Shares several images by starting the WeChat share activity with ACTION_SEND_MULTIPLE. A
     * type of 1 opens the timeline screen and any other value opens the chat screen. Results are
     * not reported, and a missing WeChat install only shows a toast.
     */
    public static void shareImages(int type, List<String> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        if (!WxApiHelper.INSTANCE.isWxInstalled()) {
            ToastUtils.showShortToast(notInstalledMsg);
            return;
        }
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String path : files) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                Uri uri = null;
                try {
                    // Each image is inserted into the MediaStore to obtain a content Uri that
                    // other apps can read. A path that is not an existing file, or whose insert or
                    // parse throws, is left out of the list.
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(AppContext.get().getContentResolver(), file.getAbsolutePath(), file.getName(), null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    imageUris.add(uri);
                }
            }
        }

        Intent intent = new Intent();
        if (1 == type) {
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
        } else {
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        AppContext.get().startActivity(intent);
    }

    /**
     * @param filePath 分享文件
     * @param wxScene  {@link SendMessageToWX.Req#WXSceneSession} | {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    public static void shareImage(final String filePath, int wxScene, ShareCallBack callBack) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "file path is null");
            callBack.onError(fileNotExistMsg);
            return;
        }
        Log.d(TAG, "file path is " + filePath);
        if (!WxApiHelper.INSTANCE.isWxInstalled()) {
            callBack.onError(notInstalledMsg);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "file do not exist");
            callBack.onError(fileNotExistMsg);
            return;
        }

        try {
            String param = file.getAbsolutePath();
            if (WxApiHelper.INSTANCE.isPaySupported() && !DeviceInfoProvider.skipFileProvider()) {
                param = getFileUri(AppContext.get(), file);
            }
            final WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.setImagePath(param);

            final WXMediaMessage mediaMessage = new WXMediaMessage(wxImageObject);
            mediaMessage.mediaObject = wxImageObject;

            // The whole file is decoded just to build the thumbnail. If decoding yields null, the
            // image is sent through shareFile instead, which repeats the path, install and
            // existence checks.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                // The 120x120 thumbnail ignores the aspect ratio. The source is recycled only when
                // createScaledBitmap returned a new object, since the same bitmap can come back
                // unchanged, and bitmapToBytes recycles the thumbnail.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                if (thumb != bitmap) bitmap.recycle();
                mediaMessage.thumbData = bitmapToBytes(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = mediaMessage;
                req.scene = wxScene;
                WxApiHelper.INSTANCE.sendRequest(req);
                callBack.onSuccess();
            } else {
                shareFile(filePath, wxScene, callBack);
            }
        } catch (Exception e) {
            callBack.onError(shareFailedMsg);
            e.printStackTrace();
        }
    }
}

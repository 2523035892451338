/*
 * Tests whether permissions are actually usable, in two ways. hasPermissions combines the runtime
 * permission check with the matching app-ops mode for each permission and stops at the first
 * failure. checkPermissionStrict picks a probe by permission name that exercises what the
 * permission guards: opening the camera or microphone, reading location or phone identifiers,
 * querying or writing contacts, or touching external storage. It then reports failures to
 * SettingsLauncher. The probes let exceptions escape and rely on checkPermissionStrict to turn any
 * Throwable into false; several return true early when the device lacks the feature, and
 * PermissionConfig flags decide whether some probes look deeper.
 */
package app.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import app.guard.RestrictedPermissions;

import app.device2.DeviceInfo;
import app.util.Logger;
import util.SettingsLauncher;

/**
 * An utility layer between the permission checker and the developer. It provides utility methods of
 * check the permission grant state by user.
 */
public class PermissionUtils2 {

    /**
     * Returns true if the calling package has been granted all of these permissions.
     *
     * @param context the context to be checked.
     * @param oper    the permissions to be checked.
     * @return {@code true} if all permissions are granted otherwise {@code false}
     */
    public static boolean hasPermissions(Context context, String... oper) {
        // A null context or null array fails outright, while an empty array that reaches the loop
        // returns true.
        if (context == null || oper == null){
        	return false;
        }
        // When PermissionConfig.isAlwaysGranted reports false for the array, the method returns
        // true without checking any permission.
        if(!PermissionConfig.isAlwaysGranted(oper)){
            return true;
        }
        for (String instance : oper) {
            // One empty name in the array makes the whole check fail.
            if (TextUtils.isEmpty(instance)) {
                return false;
            }
            int ret = context.checkPermission(instance, Process.myPid(), Process.myUid());
            Logger.d("checkPermission:" + ret + ":" + instance);
            if (ret == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            // Where DeviceInfo.isOpsCheckSkipped holds, a restricted permission that passed the
            // runtime check skips the app-ops step. Permissions after it in the array are still
            // checked.
            if(DeviceInfo.isOpsCheckSkipped() && RestrictedPermissions.contains(instance)){
                continue;
            }
            // Permissions with no app-ops mapping are judged by the runtime check alone.
            String op = AppOpsManager.permissionToOp(instance);
            if (!TextUtils.isEmpty(op)) {
                AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                String pkgName = context.getPackageName();
                // Without a package name, the first package sharing this uid is used, and if there
                // is none the check fails. If PackageManager is unavailable, pkgName stays null.
                if(pkgName == null){
                    PackageManager pm  = context.getPackageManager();
                    if(pm != null){
                        String[] packages = pm.getPackagesForUid(Process.myUid());
                        if(packages == null || packages.length <= 0){
                            return false;
                        }
                        pkgName = packages[0];
                    }
                }
                // If AppOpsManager is unavailable, ret still holds the runtime result, which at
                // this point can only be PERMISSION_GRANTED (0). That equals MODE_ALLOWED (0), so
                // the permission passes.
                if (appOpsManager != null) {
                    ret = appOpsManager.checkOpNoThrow(op, Process.myUid(), pkgName);
                }
                Logger.d("checkOpNoThrow:" + ret + ":" + instance);
                // Any mode other than allowed, such as ignored or errored, counts as denied, and
                // SettingsLauncher is told before returning false.
                if(ret != AppOpsManager.MODE_ALLOWED){
                    SettingsLauncher.onOpDenied(context);
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isMicrophoneAvailable() throws Throwable {
        try {
            // Probes the microphone by actually recording 44100 Hz stereo 16-bit PCM with the
            // smallest buffer the platform reports.
            int minBufferSize = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_STEREO,AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                // The recorder is released before rethrowing, so the outer catch, which returns
                // false, does not leave it held.
                audioRecord.release();
                throw e;
            }
            // 3 is AudioRecord.RECORDSTATE_RECORDING. A recorder that did not start is released
            // too, so the microphone is not left held.
            if (audioRecord.getRecordingState() != 3) {
                audioRecord.release();
                return false;
            } else {
                audioRecord.stop();
                audioRecord.release();
                return true;
            }
        }catch(Exception e){
            // Any Exception, including one rethrown from startRecording, is printed and turns into
            // false.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isCameraAvailable(Context context) throws Throwable {
        boolean result;
        Camera mCamera = null;
        try {
            // Camera.open returns null when there is no back-facing camera; the following
            // getParameters then throws and lands in the catch.
            mCamera = Camera.open();
            Camera.Parameters mParams = mCamera.getParameters();
            // Writing the parameters back and starting a preview exercises the camera beyond
            // opening it. Any failure on the way counts as unavailable unless the device lacks the
            // camera feature.
            mCamera.setParameters(mParams);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                }
            });
            mCamera.startPreview();
            result = true;
        } catch (Throwable e) {
            // 无法打开相机时, 仅当设备没有相机才视为可用
            result = !context.getPackageManager().hasSystemFeature("android.hardware.camera");
        } finally {
            // Cleanup runs on success and failure alike, so an opened camera is released whichever
            // way the try ends.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
            }
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    public static boolean isLocationAvailable(Context context,String permission) throws Throwable {
        // When PermissionConfig.defaultResult is false, the location probe is skipped and reports
        // available.
        if(!PermissionConfig.defaultResult){
            return true;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; a missing LocationManager leads to the same branch as
        // having no enabled provider.
        List<String> providers = lm == null? null : lm.getProviders(true);
        if(providers !=null && providers.size()>0 ){
            if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                Location loc = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                // For permissions that PermissionConfig.isOtherModel accepts, the passive provider
                // must have a last known fix, or a cell location where DeviceInfo.useCellLocation
                // holds. Without the passive provider or without that flag, the result is true.
                if(PermissionConfig.isOtherModel(permission)){
                    if(loc != null){
                        return true;
                    }else if(DeviceInfo.useCellLocation()){
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        CellLocation cell = tm == null? null : tm.getCellLocation();
                        if(cell != null){
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        else{
            // With no enabled provider, the probe fails only on devices that declare network
            // location.
            return !context.getPackageManager().hasSystemFeature("android.hardware.location.network");
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public static boolean isDeviceIdAvailable(Context context) throws Throwable {
        boolean result = true;
        // Devices without telephony, without a TelephonyManager or with no phone radio have no
        // device id to read, so the probe passes for them.
        if (!context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            return result;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null){
           return result;
        }

        if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE){
            return result;
        }

        // Identifiers are read only when PermissionConfig.isOtherModel accepts READ_PHONE_STATE.
        // The probe then fails only if both the device id and the subscriber id come back null or
        // empty.
        if(PermissionConfig.isOtherModel(Manifest.permission.READ_PHONE_STATE)){
            String deviceId = tm.getDeviceId();
            String subcriberId = tm.getSubscriberId();
            Logger.d("deviceId:" + deviceId + "_subscriberId:" + subcriberId);
            if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(subcriberId)) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isExternalStorageAvailable() throws Throwable {
        boolean result = true;
        // A mounted volume, whether read-write or read-only, counts as readable.
        if(TextUtils.equals("mounted",Environment.getExternalStorageState())||
                TextUtils.equals("mounted_ro",Environment.getExternalStorageState())){
            return result;
        }
        File file = Environment.getExternalStorageDirectory();
        // A missing storage directory is also treated as available.
        if (!file.exists()) {
            return result;
        }
        // File.lastModified returns 0 when the time cannot be read, so 0 marks the directory as
        // unreadable.
        result = file.lastModified() > 0;
        return result;
    }

    public static boolean hasContacts(Context context) throws Throwable {
        ContentResolver cr = context.getContentResolver();
        String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Queries phone number rows; a null cursor means false.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,null, null, null);
        if (cursor != null) {
            try {
                // The row count matters only for READ_CONTACTS when PermissionConfig.isOtherModel
                // accepts it; otherwise a successful query is enough. The finally closes the
                // cursor even after the return.
                if(PermissionConfig.isOtherModel(Manifest.permission.READ_CONTACTS)){
                    return cursor.getCount() > 0;
                }
                else{
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean canWriteContacts (Context context) throws Throwable {
        ContentResolver resolver = context.getContentResolver();
        // Looks for a structured-name row whose display name is the marker PERMISSION, so a later
        // probe reuses that raw contact instead of creating another.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{(ContactsContract.Data.RAW_CONTACT_ID)},
                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "=? and "+ ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "PERMISSION"}, null);
        if (cursor != null) {
            try{
                boolean hasData = cursor.moveToFirst();
                // Each successful probe inserts a new data row. Success means the provider
                // returned a row id above 0; an insert that yields no usable Uri throws to the
                // caller.
                if(hasData){
                    long id = cursor.getLong(0);
                    ContentValues nameValues = new ContentValues();
                    nameValues.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, id);
                    nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    nameValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, "PERMISSION");
                    nameValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.Data.CONTENT_URI, nameValues));
                    return rawContactId > 0;
                }
                else{
                    ContentValues values = new ContentValues();
                    // With no marker yet, an empty raw contact is created first and its id is used
                    // for the name row; the same ContentValues object is filled only after that
                    // first insert.
                    Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                    long rawContactId = ContentUris.parseId(rawContactUri);

                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, "PERMISSION");
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.Data.CONTENT_URI, values));
                    return rawContactId > 0;
                }
            }finally {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean canWriteExternalStorage() throws Throwable {
        boolean result;
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state short-circuits to true; mounted_ro falls through to the
        // write test.
        if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            return true;
        }
        File file = Environment.getExternalStorageDirectory();
        // A missing storage root is also treated as writable.
        if (!file.exists()) {
            return true;
        }
        File dir = new File(file, "EPermission");
        // A plain file named EPermission would block mkdirs, so it is deleted first. Failing to
        // delete it or to create the directory means false.
        if (dir.exists() && dir.isFile()) {
            boolean ret = dir.delete();
            if (!ret) {
                return false;
            }
        }
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
                return false;
            }
        }
        file = new File(dir, "PERMISSION.TEST");
        // The test file is toggled: deleted if present, created if absent, so consecutive calls
        // alternate between the two writes and either one succeeding shows write access.
        // createNewFile may throw IOException to the caller.
        if (file.exists()) {
            result = file.delete();
        } else {
            result = file.createNewFile();
        }
        return result;
    }

    public static boolean checkPermissionStrict(Context context, String permission){
        boolean ret = true;
        try {
            // An empty name fails without notifying SettingsLauncher.
            if(TextUtils.isEmpty(permission)){
                return false;
            }

            // Permissions with no probe here fall to the default case and keep ret true.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    ret = isCameraAvailable(context);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    ret = isMicrophoneAvailable();
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    ret = canWriteExternalStorage();
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    ret = isExternalStorageAvailable();
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    ret = canWriteContacts(context);
                    break;
                case Manifest.permission.READ_CONTACTS:
                    ret = hasContacts(context);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    ret = isDeviceIdAvailable(context);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                // Both location permissions share one probe, which receives the name for its
                // PermissionConfig.isOtherModel check.
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    ret = isLocationAvailable(context,permission);
                    break;
                default:
                break;
            }
            Logger.d("strictChecker:" + ret + "_" + permission);
            // A failed probe is reported with the bare permission name.
            if(!ret){
                SettingsLauncher.onCheckFailed(context,permission);
            }
        } catch (Throwable e) {
            // Any Throwable from a probe, Errors included, is reported with its message appended
            // to the permission name and turns into false.
            SettingsLauncher.onCheckFailed(context,permission + e.getMessage());
            ret = false;
            Logger.d("strictChecker:" + ret + "_" + permission + e.toString());
        }
        return ret;
    }

}

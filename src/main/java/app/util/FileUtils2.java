/*
 * Static helpers for java.io.File paths, content URIs and the media store: path lookup, copying,
 * creating, moving with name-clash handling, deletion and gallery saving. Most helpers catch their
 * own exceptions and report failure through a false, empty or null result. The deletion helpers
 * work in pairs that call each other: deleteRecursive with deleteSafely removes a directory
 * itself, while deleteRecursiveAll with deleteSafelyAll empties it and keeps it. Both pairs refuse
 * paths that isPathDeeperThan finds deeper than 15 segments. saveImageToGallery chains the
 * media-store insert with getPathFromUri and scanMediaFile.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Reads the _data column of the first row; returns empty when an argument is null or any query
     * or cursor step throws, and can return null if the column itself holds null.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String str = "";
        if (uri == null || context == null) {
            return str;
        }
        String[] strArr = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, strArr, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            str = cursor.getString(columnIndex);
        } catch (Throwable ignore) {
        } finally {
            try {
                // Guarded by its own try because cursor is still null when the query itself
                // failed.
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
        return str;
    }

    /**
     * Copies in 1024-byte chunks and returns true once read reports end of stream; an existing
     * outFile is truncated and overwritten. Both streams are closed in finally however the loop
     * ends.
     */
    @SuppressLint("RESOURCE_LEAK")
    public static boolean copyFile(File inFile, File outFile) {
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            outputStream = new FileOutputStream(outFile);
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                if (read <= 0) {
                    return true;
                }
                outputStream.write(bArr, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(inputStream, outputStream);
        }
    }

    public static File createFile(String destDirName, String fileName) {
        if (TextUtils.isEmpty(destDirName) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The name is appended without a separator, so destDirName must end with one, e.g.
        // "/data/logs/" plus "a.txt".
        File file = new File(destDirName + fileName);
        if (file.exists()) {
            // An old file of the same name is deleted so that it is replaced by a new empty one;
            // creation failures are only logged, and the File object is returned regardless.
            file.delete();
        }
        try {
            new File(destDirName).mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 适用于不知是什么文件，文件夹也，文件或者空文件夹，直接删除
     */
    public static boolean deleteRecursive(File file) {
        try {
            if (file == null || !file.exists()) {
                return false;
            }

            if (file.isFile()) {
                return deleteSafely(file);
            }
            File[] listFiles = file.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return file.delete();
            }
            boolean success = true;
            for (File subFile : listFiles) {
                // The non-short-circuit & makes every child get a delete attempt, even after an
                // earlier one fails.
                success = success & deleteSafely(subFile);
            }
            return success & file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除文件；如果是文件夹，只删除其中的内容，不删除文件夹本身
     */
    public static boolean deleteRecursiveAll(File file) {
        try {
            if (file == null || !file.exists()) {
                return false;
            }

            if (file.isFile()) {
                return deleteSafelyAll(file);
            }
            File[] listFiles = file.listFiles();
            // A directory that cannot be listed counts as already empty and reports success.
            if (listFiles == null) {
                return true;
            }
            boolean success = true;
            for (File subFile : listFiles) {
                success = success & deleteSafelyAll(subFile);
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteSafely(File file) {
        if (file == null) {
            return false;
        }
        // Paths with more than 15 separator-split segments are refused; a nonexistent file never
        // counts as too deep.
        if (isPathDeeperThan(file, 15)) {
            return false;
        }
        if (file.isDirectory()) {
            // For a directory, deleteRecursive removes its contents and the directory itself
            // before the delete below.
            deleteRecursive(file);
        }
        return file.delete();
    }

    public static boolean deleteSafelyAll(File file) {
        if (file == null) {
            return false;
        }
        if (isPathDeeperThan(file, 15)) {
            return false;
        }
        if (file.isDirectory()) {
            // deleteRecursiveAll only empties the subdirectory, so the delete below is what
            // removes it.
            deleteRecursiveAll(file);
        }
        return file.delete();
    }

    /**
     * 路径按分隔符拆分后的段数减 4，最小为 0
     */
    public static int getDirDepth(String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return 0;
        }
        // For "/storage/emulated/0/Download/a.txt", the split gives six segments, including the
        // empty one before the leading slash, so the depth is 2.
        int length = absPath.split(File.separator).length;
        length -= 4;
        return length >= 0 ? length : 0;
    }

    /**
     * 获取路径的级别，路径结果由/分割
     */
    public static int getPathDepth(String absPath) {
        if (!TextUtils.isEmpty(absPath)) {
            // "/a/b" counts three segments because of the empty segment before the leading slash;
            // a trailing separator adds nothing, because split drops trailing empty strings.
            return absPath.split(File.separator).length;
        }
        return 0;
    }

    public static boolean isPathDeeperThan(File file, int depth) {
        boolean isDeeper = false;
        if (file == null || !file.exists()) {
            return isDeeper;
        }

        // Counts segments the same way as getPathDepth, so "/a/b" with 3 segments is deeper than 2
        // but not deeper than 3.
        String[] pathArr = file.getAbsolutePath().split(File.separator);
        if (pathArr != null && pathArr.length > depth) {
            isDeeper = true;
        }
        return isDeeper;
    }

    public static boolean isDeepPath(File file) {
        // A stricter limit than the 15 used by the delete helpers.
        return isPathDeeperThan(file, 13);
    }

    public static String moveFile(String fromDir, String fileName, boolean changeTime) {
        // The second argument is used as the full destination path, with clash avoidance on, so an
        // existing target leads to a _copy name instead of being replaced.
        return moveFileAvoidClash(fromDir, fileName, changeTime, false);
    }

    public static boolean saveImageToGallery(Context context, File file) {
        boolean saved = false;
        if (file == null) {
            return saved;
        }
        if (context == null) {
            return saved;
        }
        try {
            // saved becomes true once insertImage returns a non-null URI without throwing. A failure
            // in the later scan step does not change the result.
            final String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            saved = insertImage != null;
            scanMediaFile(new File(getPathFromUri(Uri.parse(insertImage), context)), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * 移动路径，非文件夹
     *
     * @param isOnlyMove 只移动，忽略重名文件，会覆盖重名文件
     * @return 移动后的文件路径
     */
    public static String moveFileAvoidClash(String fromDir, String toDir, boolean changeTime, boolean isOnlyMove) {
        String str0 = "";
        if (TextUtils.isEmpty(fromDir)) {
            return str0;
        }
        if (TextUtils.isEmpty(toDir)) {
            return str0;
        }
        // Identical source and target return the target path without touching the file.
        if (TextUtils.equals(fromDir, toDir)) {
            return toDir;
        }
        try {
            File fileFrom = new File(fromDir);
            File fileTo = new File(toDir);
            if (fileFrom.exists() && fileFrom.isFile()) {
                String parentPath = null;
                if (!isOnlyMove) {
                    // Appends _copy before the extension until a free name is found: "/d/a.jpg"
                    // becomes "/d/a_copy.jpg", then "/d/a_copy_copy.jpg"; a name without a dot
                    // becomes "/d/a_copy". The parent directory is fixed from the first clash.
                    while (fileTo.exists()) {
                        if (parentPath == null) {
                            parentPath = fileTo.getParent();
                        }
                        String dstName_ = fileTo.getName();
                        if (dstName_ == null) {
                            dstName_ = "";
                        }
                        int dotIndex_ = dstName_.lastIndexOf(".");
                        if (dotIndex_ == -1) {
                            fileTo = new File(parentPath + "/" + dstName_ + "_copy");
                        } else {
                            fileTo = new File(parentPath + "/" + dstName_.substring(0, dotIndex_) + "_copy" + dstName_.substring(dotIndex_));
                        }
                    }
                }
                String res = str0;
                if (changeTime) {
                    // 先修改最后修改时间，再移动文件
                    fileFrom.setLastModified(System.currentTimeMillis());
                }

                // renameTo moves by renaming rather than copying, so it can return false, for
                // example across file systems; the result then stays empty.
                boolean renameToResult = fileFrom.renameTo(fileTo);
                if (renameToResult) {
                    res = fileTo.getPath();
                }
                // A missing source or a directory skips this block and falls through to the empty
                // result.
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str0;
    }

    public static boolean deleteUriFile(Uri uri) {
        // Deletes only a single-document URI that resolves to an existing file; directories and
        // missing documents return false.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            DocumentFile documentFileFromSingleUri = DocumentFile.fromSingleUri(AppContext.getContext(), uri);
            if (documentFileFromSingleUri != null && documentFileFromSingleUri.exists() && documentFileFromSingleUri.isFile()) {
                return documentFileFromSingleUri.delete();
            }
        }
        return false;
    }

    public static void scanMediaFile(File file, Context context) {
        if (file == null) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Sends the media scanner's scan-file broadcast for this file URI so that the file can be
        // indexed for media queries.
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static boolean deleteFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return deleteFile(new File(filePath));
    }

    /**
     * Deletes regular files only; a directory returns false and is left in place, unlike
     * deleteRecursive.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        return false;
    }
}

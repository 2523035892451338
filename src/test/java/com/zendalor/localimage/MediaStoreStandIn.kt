/*
 * Backs the "media" authority with one in-memory SQLite table, so the app's MediaStore queries,
 * inserts, updates and deletes run as real SQL. install registers the provider with Robolectric.
 * addImage writes a real bitmap file and inserts its row through the content resolver, which calls
 * insert here. Paged queries turn QUERY_ARG_LIMIT and QUERY_ARG_OFFSET into an SQL limit clause.
 * An insert without a _data path gets one built from relative_path and the display name, and
 * writes through the returned uri go to that file.
 */
package com.zendalor.localimage

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * Stand-in for the device's media provider ("media" authority): one files table with the columns
 * the app reads and writes, SQL selection and order as MediaStore takes them, the limit and offset
 * query arguments, and inserts that get a file under the shared storage (RELATIVE_PATH/DISPLAY_NAME).
 */
class MediaStoreStandIn : ContentProvider() {

    /**
     * Set in onCreate. The table lives only in memory, so each new provider instance starts empty.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) opens an in-memory database. is_pending defaults to 0, so rows inserted
        // without it count as finished.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "relative_path TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, " +
                "width INTEGER, height INTEGER, is_pending INTEGER DEFAULT 0)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancel: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        // A missing limit reads as -1, which means no limit clause. The offset then has no effect.
        val limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, -1)
        val offset = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0)
        // SQLite takes "offset, count" in this form. For example, offset 100 with limit 100 gives
        // "100, 100", which returns rows 101 to 200.
        return db.query(
            "files", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
            args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), if (limit > 0) "$offset, $limit" else null
        )
    }

    /**
     * The older query form takes its selection as given, unless the uri ends in an id.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("files", projection, byId(uri, selection), args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copies the values so the caller's ContentValues keep no added _data.
        val row = ContentValues(values)
        if (!row.containsKey("_data")) {
            // With no relative_path the file goes under Pictures. A null display name makes the
            // File constructor throw.
            val dir = File(Environment.getExternalStorageDirectory(), row.getAsString("relative_path") ?: "Pictures")
            dir.mkdirs()
            row.put("_data", File(dir, row.getAsString("_display_name")).absolutePath)
        }
        val inserted = ContentUris.withAppendedId(uri, db.insert("files", null, row))
        // What the app writes through openOutputStream(uri) lands in the row's file.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().contentResolver).registerOutputStreamSupplier(inserted) { FileOutputStream(row.getAsString("_data")) }
        return inserted
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        db.update("files", values, byId(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        db.delete("files", byId(uri, selection), args)

    override fun getType(uri: Uri): String? = null

    /**
     * Returns the stored path for an id, or null when no row has that id.
     */
    fun pathOf(id: Long): String? =
        db.rawQuery("SELECT _data FROM files WHERE _id = ?", arrayOf(id.toString())).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * A uri ending in digits, such as files/12, becomes "_id = 12", and the caller's selection is
     * dropped.
     */
    private fun byId(uri: Uri, selection: String?): String? =
        if (uri.lastPathSegment?.all { it.isDigit() } == true) "_id = ${uri.lastPathSegment}" else selection

    companion object {
        /**
         * Registers a new instance under MediaStore.AUTHORITY, so the app's resolver calls reach
         * this table.
         */
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)

        /** A real image file in [dir] with its MediaStore row, as the camera or a download leaves it. */
        fun addImage(dir: File, name: String, w: Int, h: Int, modified: Long, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): File {
            dir.mkdirs()
            val file = File(dir, name)
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // Each pixel depends on x and y, so the encoded file carries real varied content
            // rather than one flat colour.
            for (y in 0 until h) for (x in 0 until w) bitmap.setPixel(x, y, (0xff shl 24) or ((x * 255 / w) shl 16) or ((y * 255 / h) shl 8) or ((x * y) and 0xff))
            // Quality 95 applies to JPEG; the lossless PNG encoder ignores it.
            file.outputStream().use { bitmap.compress(format, 95, it) }
            val values = ContentValues().apply {
                // _size is read after writing, so it matches the file on disk.
                put("_data", file.absolutePath); put("_display_name", name); put("_size", file.length())
                put("date_modified", modified); put("width", w); put("height", h)
                // Only PNG is recorded as image/png; every other format is recorded as image/jpeg.
                put("mime_type", if (format == Bitmap.CompressFormat.PNG) "image/png" else "image/jpeg")
            }
            // _data is already set, so insert keeps this path and does not build one.
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
            return file
        }
    }
}

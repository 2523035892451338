package com.zendalor.cloud

import android.Manifest
import android.content.ContentProvider
import android.content.Intent
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.lib.account.AccountPrefs
import com.zendalor.R
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.AppTest
import com.zendalor.AppTest.item
import com.zendalor.AppTest.tap
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the cloud tests share: images made on the spot, a gallery, a signed-in user, waiting. */
object CloudKit {

    /** A photo of [w]×[h]: a dark square on a light ground, so every cloud operation has work. */
    fun image(w: Int, h: Int, name: String = "photo_${w}x$h.jpg", noise: Boolean = false, quality: Int = 95): File {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val rnd = java.util.Random(7)
        for (y in 0 until h) for (x in 0 until w) {
            val inSquare = x in w / 4 until w * 3 / 4 && y in h / 4 until h * 3 / 4
            bmp.setPixel(x, y, if (noise) rnd.nextInt() or Color.BLACK else if (inSquare) 0xFF403020.toInt() else 0xFFE8E0D0.toInt())
        }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "gallery/$name").apply { parentFile!!.mkdirs() }
        file.outputStream().use {
            bmp.compress(if (name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, quality, it)
        }
        return file
    }

    /** The images the gallery (MediaStore) lists, as the picker reads them. */
    val gallery = mutableListOf<File>()

    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancel: android.os.CancellationSignal?): Cursor =
            query(uri, projection, null, null, null)

        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val cursor = MatrixCursor(projection)
            gallery.forEachIndexed { i, f ->
                val size = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    .also { android.graphics.BitmapFactory.decodeFile(f.path, it) }
                cursor.addRow(projection!!.map {
                    when (it) {
                        MediaStore.Files.FileColumns._ID -> i + 1L
                        MediaStore.Files.FileColumns.DATA -> f.path
                        MediaStore.Files.FileColumns.SIZE -> f.length()
                        MediaStore.Files.FileColumns.WIDTH -> size.outWidth.toLong()
                        MediaStore.Files.FileColumns.HEIGHT -> size.outHeight.toLong()
                        MediaStore.Files.FileColumns.MIME_TYPE -> "image/jpeg"
                        else -> f.lastModified() / 1000
                    }
                }.toTypedArray())
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null

        /** A picture saved to the gallery: its bytes go to a file of [saved]. */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val file = File(context!!.cacheDir, "dcim/" + values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            saved += file.apply { parentFile!!.mkdirs() }
            return Uri.withAppendedPath(uri, saved.size.toString()).also {
                shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() }
            }
        }

        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 1
    }

    /** The pictures the app saved to the gallery. */
    val saved = mutableListOf<File>()

    /** The app after consent, with storage allowed and the gallery holding [images]. */
    fun start(vararg images: File) = AppTest.agreed().also {
        AppTest.backend.requests.clear()
        gallery.clear()
        saved.clear()
        gallery.addAll(images)
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(it).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The picker the app opened: the first gallery image chosen, then "import". */
    fun pickFirstAndImport(pickerIntent: Intent): ImagePickActivity {
        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, pickerIntent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_images)
        tap(grid.item(0, R.id.iv_select))
        tap(picker.findViewById(R.id.tv_import))
        return picker
    }

    /** A user signed in as the login screen leaves them (the ticket the app sends), VIP or not. */
    fun signIn(vip: Boolean) {
        val ticket = if (vip) "ticket-vip" else "ticket-plain"
        AccountPrefs.saveString("ticket", ticket)
        AppTest.backend.state.addUser(ticket, vip)
    }
}

package com.zendalor.idphoto

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import ad.AdActionHelper
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.lib.account.AccountPrefs
import com.zendalor.AppTest
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.FeaturesInfoEntity
import java.io.ByteArrayOutputStream
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the ID photo tests share: the app after consent, a portrait made on the spot, a user's taps. */
object IdPhotoKit {

    /** The entry data the ID photo screens carry, as the home feature "一寸证件照" gives it. */
    val cert = FeatureEntryData("", "", "一寸证件照", "IMAGE_CERT", "image_cert", "home")

    /** The app after consent, camera and storage allowed, a user signed in ([vip] or not). */
    fun start(vip: Boolean = true): Application = AppTest.agreed().also {
        AppTest.backend.requests.clear()
        shadowOf(it).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
        val ticket = if (vip) "idphoto-vip" else "idphoto-plain"
        AccountPrefs.saveString("ticket", ticket)
        AppTest.backend.state.addUser(ticket, vip)
    }

    /** A home feature as /app/config/index sends it, tapped by the user (camera asked for first). */
    fun tapFeature(title: String, type: String, path: String) {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val json = """{"title":"$title","type":"$type","action":2,"link":"app://{scan_2345}$path","statisticsType":"${type.lowercase()}","tabType":"home"}"""
        AdActionHelper.handleClick(Gson().fromJson(json, FeaturesInfoEntity::class.java), host)
    }

    /** A head-and-shoulders photo on a light wall, as JPEG bytes. */
    fun portrait(w: Int = 600, h: Int = 800): ByteArray {
        val pixels = IntArray(w * h) { i ->
            val x = (i % w).toFloat() / w
            val y = (i / w).toFloat() / h
            val dx = (x - 0.5f) / 0.17f
            val dy = (y - 0.36f) / 0.17f
            when {
                dx * dx + dy * dy < 1 -> 0xFF603020.toInt()
                y > 0.5f && x in 0.2f..0.8f -> 0xFF203060.toInt()
                else -> WALL
            }
        }
        val bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    const val WALL = 0xFFE0E0E0.toInt()

    fun file(name: String, bytes: ByteArray): File =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }

}

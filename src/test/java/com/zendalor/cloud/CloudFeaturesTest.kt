/*
 * Drives each cloud image feature through its real screens under Robolectric. CloudKit.start seeds
 * the gallery and clears recorded requests, and signIn registers a VIP ticket. Each launched
 * intent is taken with next and built into its activity, then taps, touches and waits push it
 * through the server round trip. Assertions read request counts from AppTest.backend, the
 * visibility and enabled state of views, and pixels. The helpers below turn gestures into
 * MotionEvents and drawables or uploaded masks into Bitmaps, so results can be checked by colour
 * at chosen points.
 */
package com.zendalor.cloud

import ad.ActivityLauncher
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.debug.SizedFilePickData
import app.share.ShareDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.zendalor.AppTest
import com.zendalor.AppTest.assertColor
import com.zendalor.AppTest.render
import com.zendalor.AppTest.sameColor
import com.zendalor.AppTest.item
import com.zendalor.AppTest.next
import com.zendalor.AppTest.requests
import com.zendalor.AppTest.tap
import com.zendalor.AppTest.view
import com.zendalor.AppTest.waitFor
import com.zendalor.R
import com.zendalor.cloud.CloudKit.image
import com.zendalor.cloud.CloudKit.pickFirstAndImport
import com.zendalor.cloud.CloudKit.signIn
import com.zendalor.cloud.CloudKit.start
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.ClearBrushActivity
import com.zendalor.core.ui.activity.FeatureDemoActivity
import com.zendalor.core.ui.activity.ImageComicActivity
import com.zendalor.core.ui.activity.ImageCutoutActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.ImageResultActivity
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.zendalor.core.ui.widget.ComparisonImageView
import com.zendalor.core.ui.widget.matrix.MatrixCoveredImageView
import com.zendalor.core.ui.widget.matrix.MatrixImageUtils
import com.zendalor.core.ui.widget.matrix.MatrixImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Each cloud feature as a user runs it, against the backend stand-in, as a signed-in VIP. */
@RunWith(RobolectricTestRunner::class)
class CloudFeaturesTest {

    /**
     * Builds an entry in the AI group; the statistics type is the lowercased type, so IMAGE_FIX
     * gives image_fix.
     */
    private fun feature(name: String, type: String) = FeatureEntryData("AI", "AI工具", name, type, type.lowercase(), "home")

    /** The drawable as pixels, to tell a loaded image from the placeholder and read it. */
    private fun Drawable?.pixels(): Bitmap? {
        // A null drawable, or one with no intrinsic size such as a plain colour placeholder, gives
        // null, which the callers' == true checks read as not loaded yet.
        if (this == null || intrinsicWidth <= 0 || intrinsicHeight <= 0) return null
        return Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888).also {
            // Bounds are set to the full intrinsic size first, so the drawable fills the whole
            // bitmap when drawn.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            draw(Canvas(it))
        }
    }

    /** A finger put down at the first point, moved through the others, lifted at the last. */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        // One downTime shared by all events, with event times 16 ms apart, so the view sees a
        // single continuous gesture.
        val t = SystemClock.uptimeMillis()
        // Points (a, b, c) yield DOWN a, MOVE b, MOVE c, UP c: the last point is both moved to and
        // lifted at.
        val events = listOf(MotionEvent.ACTION_DOWN to points.first()) +
                points.drop(1).map { MotionEvent.ACTION_MOVE to it } + (MotionEvent.ACTION_UP to points.last())
        events.forEachIndexed { i, (action, p) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, p.first, p.second, 0)) }
        // Runs the main-thread work the gesture queued before the caller checks.
        ShadowLooper.idleMainLooper()
    }

    /** The brush-removal screen on the given 300x300 photo, shown. */
    private fun openBrushRemoval(photo: File): ClearBrushActivity {
        start()
        signIn(vip = true)
        // setSize(300, 300) matches the photo's real size, the same size the mask is later checked
        // against.
        ActivityLauncher.openClearBrush(feature("消除笔", "IMAGE_REMOVE"), SizedFilePickData().apply { filePath = photo.path; setSize(300, 300) })
        // next takes the intent openClearBrush started, so the screen is built with the extras the
        // app passed.
        val activity = Robolectric.buildActivity(ClearBrushActivity::class.java, next<ClearBrushActivity>()).setup().get()
        // The view shows a placeholder until the photo loads, so a BitmapDrawable marks the photo
        // as shown.
        waitFor("photo shown") { activity.view<MatrixCoveredImageView>(R.id.iv_image).drawable is BitmapDrawable }
        return activity
    }

    /** The mask sent with the one /app/feature/remove request. */
    private fun removeMask(): Bitmap {
        // single also asserts that exactly one remove request was sent.
        val remove = AppTest.backend.requests.single { it.path!!.startsWith("/app/feature/remove") }
        // The body is cloned because reading an Okio buffer consumes it; its mask field is a URL
        // that readFile maps back to the uploaded bytes.
        val maskUrl = JsonParser.parseString(remove.body.clone().readUtf8()).asJsonObject["mask"].asString
        return AppTest.backend.readFile(maskUrl)!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    /** Home card → demo → picker → gate → upload → /fix → poll → download → record → result → share dialog. */
    @Test
    fun oldPhotoFix() {
        // The gallery holds only this 640x480 photo, so the picker's first item is it.
        start(image(640, 480))
        signIn(vip = true)
        val fix = feature("老照片修复", "IMAGE_FIX")
        // Routes by path string, as a home card would, and the demo screen must receive the same
        // FeatureEntryData.
        Router.navigateWithData("/ar/activity/featuredemo", fix)

        val demo = Robolectric.buildActivity(FeatureDemoActivity::class.java, next<FeatureDemoActivity>()).setup().get()
        assertEquals(fix, demo.featureEntryData)
        tap(demo.view(R.id.tv_positive_button))
        // The demo's positive button opened the picker; choosing the first image and importing it
        // starts the gate, upload and task.
        pickFirstAndImport(next<ImagePickActivity>())

        val result = Robolectric.buildActivity(ImageResultActivity::class.java, next<ImageResultActivity>()).setup().get()
        // By the time the result screen is built, exactly one fix request has been made.
        assertEquals(1, requests("/app/feature/fix"))
        val comparison = result.view<ComparisonImageView>(R.id.iv_comparison_image)
        // Both halves of the comparison load asynchronously, so the wait needs the view shown and
        // both drawables set.
        waitFor("source and result shown") {
            comparison.isShown && comparison.leftImageLazy.value.drawable != null && comparison.rightImageLazy.value.drawable != null
        }
        assertEquals("老照片修复", result.view<TextView>(R.id.tv_title).text.toString())
        tap(result.view(R.id.tv_positive_button))
        // The first dialog is dismissed, so the check after the negative tap can only pass on a
        // second ShareDialog that is showing.
        ShadowDialog.getLatestDialog().let { assertTrue(it is ShareDialog); it.dismiss() }
        tap(result.view(R.id.tv_negative_button))
        assertTrue(ShadowDialog.getLatestDialog().let { it is ShareDialog && it.isShowing })
    }

    /** Gate → upload → /segment → poll → cut-out over server, transparent and gallery backgrounds; drag, scale; back asks; save on blue → result. */
    @Test
    fun cutout() {
        // The photo is passed to the screen directly; only bg.jpg is in the gallery, for the
        // gallery background picked later.
        val photo = image(300, 400)
        start(image(200, 260, "bg.jpg"))
        signIn(vip = true)
        ActivityLauncher.openImageCutout(feature("人像抠图", "IMAGE_HUMAN"), photo.path)
        val activity = Robolectric.buildActivity(ImageCutoutActivity::class.java, next<ImageCutoutActivity>()).setup().get()
        val cutout = activity.view<MatrixImageView>(R.id.iv_cutout)
        // The cut-out must be transparent at a corner and opaque at the centre, where image() drew
        // the dark square; alpha is the top byte, hence ushr 24.
        waitFor("cut-out shown") { cutout.drawable.pixels()?.let { it.getPixel(1, 1) ushr 24 == 0 && it.getPixel(it.width / 2, it.height / 2) ushr 24 == 255 } == true }
        // Lays the screen out so the views have real sizes for the touches and the save maths
        // below.
        render(activity)
        assertEquals(1, requests("/app/feature/segment"))

        val tabs = activity.view<TabLayout>(R.id.tl_tabs)
        // Three tabs with the second selected means the server's background list arrived.
        waitFor("server backgrounds") { tabs.tabCount == 3 && tabs.selectedTabPosition == 1 }
        val bgs = activity.view<RecyclerView>(R.id.rv_bgs)
        val bg = activity.view<ImageView>(R.id.iv_cutout_bg)
        // Item 2 of the server list gives the blue background; (5, 5) is sampled away from any
        // edge.
        tap(bgs.item(2, R.id.vg_item_root))
        waitFor("blue background") { bg.isShown && bg.drawable.pixels()?.let { sameColor(0xFF438EDB.toInt(), it.getPixel(5, 5)) } == true }
        // Item 0 is the transparent choice: the transparent view shows and the image background
        // hides.
        tap(bgs.item(0, R.id.vg_item_root))
        assertTrue(activity.view<View>(R.id.iv_transparent_bg).isShown && !bg.isShown)

        tabs.getTabAt(0)!!.select()
        // Tab 0 is the gallery tab, whose first tile is the add button.
        waitFor("add tile") { bgs.item(0, R.id.ll_add).isShown }
        tap(bgs.item(0, R.id.vg_item_root))
        // The add tile starts the picker for a result; the picker's result code and intent are
        // handed back to the screen by receiveResult.
        val forResult = shadowOf(activity).nextStartedActivityForResult
        val picker = pickFirstAndImport(forResult.intent)
        shadowOf(activity).receiveResult(forResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // bg.jpg has the light ground of image(), whose blue channel is 0xD0; after JPEG the
        // corner's blue channel is checked within a range around it.
        waitFor("gallery background") { bg.isShown && bg.drawable.pixels()?.getPixel(2, 2)?.let { it and 0xFF in 0xC8..0xE0 } == true }
        tabs.getTabAt(1)!!.select()
        // Reselects the server tab and the blue, so the save below runs on the blue background.
        tap(bgs.item(2, R.id.vg_item_root))
        waitFor("blue again") { bg.drawable.pixels()?.let { sameColor(0xFF438EDB.toInt(), it.getPixel(5, 5)) } == true }

        val before = MatrixImageUtils.getMatrixRect(cutout)
        // Drags from the figure's centre by (40, 20) in two moves; the left edge must follow by
        // 40, within 1 px.
        touch(cutout, before.centerX() to before.centerY(), before.centerX() + 20 to before.centerY() + 10, before.centerX() + 40 to before.centerY() + 20)
        val moved = MatrixImageUtils.getMatrixRect(cutout)
        assertEquals(before.left + 40, moved.left, 1f)
        // Dragging outward from the bottom-right corner by (30, 30) must enlarge the figure: its
        // width grows by more than 10 px.
        touch(cutout, moved.right to moved.bottom, moved.right + 15 to moved.bottom + 15, moved.right + 30 to moved.bottom + 30)
        assertTrue(MatrixImageUtils.getMatrixRect(cutout).width() > moved.width() + 10)

        // Back with unsaved work asks first: a TwoButtonDialog shows and the screen stays open.
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().let { assertTrue(it is TwoButtonDialog && it.isShowing) }
        assertFalse(activity.isFinishing)

        tap(activity.view(R.id.tv_top_save))
        val saved = BitmapFactory.decodeFile(next<ImageResultActivity>().getStringExtra("imagePath"))
        // what the box shows, 1920 px wide: blue to every edge, the figure where the user put it
        val box = activity.view<View>(R.id.vg_cutout)
        // The export is 1920 px wide, so each on-screen position is multiplied by 1920 / box
        // width; a 480 px box, for example, gives a scale of 4.
        val scale = 1920f / box.width
        assertEquals(1920 to (box.height * scale).toInt(), saved.width to saved.height)
        // All five samples lie on the image edges, so the blue must fill the export right to its
        // borders.
        for ((x, y) in listOf(0 to 0, 960 to 0, 1919 to 0, 0 to saved.height - 1, 1919 to saved.height - 1)) assertColor(0xFF438EDB.toInt(), saved.getPixel(x, y))
        val figure = MatrixImageUtils.getMatrixRect(cutout)
        // The figure's centre, shifted by the cut-out view's offset in the box and then scaled,
        // must land on the dark square colour of image().
        assertColor(0xFF403020.toInt(), saved.getPixel(((cutout.left + figure.centerX()) * scale).toInt(), ((cutout.top + figure.centerY()) * scale).toInt()))
        assertEquals(2, requests("/app/feature/auth"))
        assertTrue(activity.isFinishing)
    }

    /** Brush strokes → gate → upload image and mask → /remove → poll → download → steps; previous, next, reset; save → result. */
    @Test
    fun brushRemoval() {
        val photo = image(300, 300)
        val activity = openBrushRemoval(photo)
        val canvas = activity.view<MatrixCoveredImageView>(R.id.iv_image)
        val previous = activity.view<View>(R.id.iv_previous)
        // Previous starts disabled: there is no step to undo yet.
        assertFalse(previous.isEnabled)

        val cx = canvas.width / 2f
        val cy = canvas.height / 2f
        // A 40 px horizontal stroke across the centre of the view.
        touch(canvas, cx - 20 to cy, cx to cy, cx + 20 to cy)
        waitFor("first step") { previous.isEnabled }
        // Two uploads: the photo and the mask.
        assertEquals(2, requests("/app/upload/index"))
        val mask = removeMask()
        // The mask has the photo's size: white under the stroke across the middle, black elsewhere.
        assertEquals(300 to 300, mask.width to mask.height)
        assertColor(Color.WHITE, mask.getPixel(150, 150))
        assertColor(Color.BLACK, mask.getPixel(150, 100))

        // Previous returns to the photo and enables next; next redoes the step; reset returns to
        // the photo again, and next redoes it once more.
        tap(previous)
        waitFor("back to the photo") { !previous.isEnabled && activity.view<View>(R.id.iv_next).isEnabled }
        tap(activity.view(R.id.iv_next))
        waitFor("the step again") { previous.isEnabled && !activity.view<View>(R.id.iv_next).isEnabled }
        tap(activity.view(R.id.iv_reset))
        waitFor("reset") { !previous.isEnabled }
        tap(activity.view(R.id.iv_next))
        waitFor("the step again") { previous.isEnabled }

        tap(activity.view(R.id.tv_top_save))
        val saved = next<ImageResultActivity>()
        val result = Robolectric.buildActivity(ImageResultActivity::class.java, saved).setup().get()
        // The saved path differs from the photo's, so the result screen shows the server's output,
        // not the input.
        assertTrue(saved.getStringExtra("imagePath") != photo.path)
        assertTrue(result.view<View>(R.id.iv_image).isShown)
    }

    /** A stroke begun off the photo starts where the finger reaches it: no line from the start point. */
    @Test
    fun brushStrokeFromOffThePhoto() {
        val activity = openBrushRemoval(image(300, 300))
        val canvas = activity.view<MatrixCoveredImageView>(R.id.iv_image)
        // Lays out the screen so canvas.width and canvas.height are real.
        render(activity)
        // The photo is fitted and centred: the view is wider than it is high, so it has margins left and right.
        val left = (canvas.width - 300 * canvas.height / 300f) / 2
        // A margin of more than 10 px leaves room to start the stroke 8 px left of the photo while
        // still inside the view.
        assertTrue(left > 10f)

        val cy = canvas.height / 2f
        // Starts 8 px off the photo and jumps to the centre; a line drawn from the start point
        // would whiten the mask near x = 20.
        touch(canvas, left - 8f to cy, canvas.width / 2f to cy, canvas.width / 2f + 20f to cy)
        waitFor("the step") { activity.view<View>(R.id.iv_previous).isEnabled }
        val mask = removeMask()
        // (160, 150) lies on the part of the stroke drawn on the photo, and (20, 150) lies on the
        // path from the off-photo start, which must stay black.
        assertColor(Color.WHITE, mask.getPixel(160, 150))
        assertColor(Color.BLACK, mask.getPixel(20, 150))
    }

    /** Styles from /app/config/comic; a style → gate → one upload → /comic → poll → shown; kept per style; compare; save → gallery → share. */
    @Test
    fun cartoonStyles() {
        val photo = image(240, 320)
        start()
        signIn(vip = true)
        ActivityLauncher.openImageComic(feature("照片变漫画", "IMAGE_COMIC"), photo.path)
        val activity = Robolectric.buildActivity(ImageComicActivity::class.java, next<ImageComicActivity>()).setup().get()
        val styles = activity.view<RecyclerView>(R.id.rv_styles)
        val save = activity.view<View>(R.id.tv_top_save)
        // Save stays disabled until a style result exists.
        assertFalse(save.isEnabled)

        tap(styles.item(0, R.id.vg_item_root))
        waitFor("comic shown") { save.isEnabled }
        tap(styles.item(1, R.id.vg_item_root))
        // A new style means a new comic request, so the count reaches 2.
        waitFor("second style") { requests("/app/feature/comic") == 2 && save.isEnabled }
        tap(styles.item(0, R.id.vg_item_root))
        // Going back to style 0 reuses its kept result: there is still no third comic request, and
        // the photo was uploaded once for both styles.
        waitFor("first style again") { styles.item(0, R.id.iv_style_bg_mask).isShown }
        assertEquals(2, requests("/app/feature/comic"))
        assertEquals(1, requests("/app/upload/index"))

        val comic = activity.view<View>(R.id.iv_image_comic)
        assertTrue(comic.isShown)
        // The compare switch swaps the comic view for the original.
        tap(activity.view(R.id.iv_compare_switch))
        assertTrue(activity.view<View>(R.id.iv_image_origin).isShown && !comic.isShown)

        tap(save)
        waitFor("share dialog") { ShadowDialog.getLatestDialog() is ShareDialog }
        assertEquals(4, requests("/app/feature/auth"))
        // Saving goes through MediaProvider.insert, so CloudKit.saved holds exactly one file, and
        // it decodes as an image.
        assertTrue(BitmapFactory.decodeFile(CloudKit.saved.single().path) != null)
    }
}


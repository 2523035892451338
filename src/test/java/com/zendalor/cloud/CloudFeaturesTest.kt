package com.zendalor.cloud

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.cloud.CloudKit.image
import com.zendalor.cloud.CloudKit.requests
import com.zendalor.cloud.CloudKit.signIn
import com.zendalor.cloud.CloudKit.start
import com.zendalor.cloud.CloudKit.tap
import com.zendalor.cloud.CloudKit.waitFor
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.FeatureDemoActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.ImageResultActivity
import com.zendalor.core.ui.widget.ComparisonImageView
import app.share.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloudFeaturesTest {

    private inline fun <reified T : Activity> next(): Intent {
        val app = RuntimeEnvironment.getApplication()
        waitFor("start of ${T::class.java.simpleName}") {
            shadowOf(app).peekNextStartedActivity()?.component?.className == T::class.java.name
        }
        return shadowOf(app).nextStartedActivity
    }

    /** Home card → demo → picker → gate → upload → /fix → poll → download → record → result → share dialog. */
    @Test
    fun oldPhotoFix() {
        val photo = image(640, 480)
        val app = start(photo)
        signIn(vip = true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val feature = FeatureEntryData("AI", "AI工具", "老照片修复", "IMAGE_FIX", "image_fix", "home")
        Router.navigateWithData("/ar/activity/featuredemo", feature)

        val demo = Robolectric.buildActivity(FeatureDemoActivity::class.java, next<FeatureDemoActivity>()).setup().get()
        assertEquals(feature, demo.featureEntryData)
        tap(demo.findViewById(R.id.tv_positive_button))

        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, next<ImagePickActivity>()).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_images)
        waitFor("gallery") { grid.findViewHolderForAdapterPosition(0) != null }
        tap(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_select))
        tap(picker.findViewById(R.id.tv_import))

        val result = Robolectric.buildActivity(ImageResultActivity::class.java, next<ImageResultActivity>()).setup().get()
        assertEquals(1, requests("/app/feature/fix"))
        assertEquals("老照片修复", result.findViewById<TextView>(R.id.tv_title).text.toString())
        val comparison = result.findViewById<ComparisonImageView>(R.id.iv_comparison_image)
        waitFor("source and result shown") {
            comparison.isShown && comparison.leftImageLazy.value.drawable != null && comparison.rightImageLazy.value.drawable != null
        }
        tap(result.findViewById(R.id.tv_positive_button))
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
    }
}

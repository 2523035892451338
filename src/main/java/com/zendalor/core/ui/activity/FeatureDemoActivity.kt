/*
 * Shows a before/after demo for the feature type in featureEntryData, handling only "IMAGE_FIX"
 * and "IMAGE_CLEAR". Two thumbnails choose which image pair the ComparisonImageView shows, and the
 * selected thumbnail frame is highlighted. The positive button opens the image-pick route with
 * featureEntryData and max, then closes this screen. featureEntryData is built in the base
 * onCreate, so initViews runs only after super.onCreate and setContentView.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zendalor.R
import com.zendalor.core.ui.widget.ComparisonImageView
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import ad.ActivityLauncher
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import kotlin.jvm.JvmField

@Route(path = "/ar/activity/featuredemo", name = "功能演示页面")
class FeatureDemoActivity : FeatureEntryActivity(), View.OnClickListener {
    /**
     * Injected under "key_max" by the base class's inject call; this class only passes it on to
     * openImagePickRoute.
     */
    @JvmField
    @Autowired(name = "key_max")
    var max: String? = null
    private val vgTitle: ViewGroup by lazyActivityView(R.id.vg_title)
    private val tvTitle: TextView by lazyActivityView(R.id.tv_title)
    private val ivBack: ImageView by lazyActivityView(R.id.iv_back)

    private val vComparison: ComparisonImageView by lazyActivityView(R.id.v_comparison)
    private val flPreview1: View by lazyActivityView(R.id.fl_preview_1)
    private val flPreview2: View by lazyActivityView(R.id.fl_preview_2)
    private val ivPreview1: ImageView by lazyActivityView(R.id.iv_preview_1)
    private val ivPreview2: ImageView by lazyActivityView(R.id.iv_preview_2)

    private val tvTip: TextView by lazyActivityView(R.id.tv_tip)

    private val incOldFixPrompt: View by lazyActivityView(R.id.inc_old_fix_prompt)

    private val tvPositiveButton: TextView by lazyActivityView(R.id.tv_positive_button)

    /**
     * Returns the (original, fixed) drawables for the first thumbnail when before is true,
     * otherwise for the second; for example "IMAGE_CLEAR" with before false gives ic_demo_blur2
     * and ic_demo_blur_fixed2. Other types return null.
     */
    private fun getPreviewImagePair(before: Boolean): Pair<Int, Int>? {
        return when (featureEntryData?.type) {
            "IMAGE_FIX" -> if (before) {
                Pair(R.drawable.ic_demo_old1, R.drawable.ic_demo_old_fixed1)
            } else {
                Pair(R.drawable.ic_demo_old2, R.drawable.ic_demo_old_fixed2)
            }

            "IMAGE_CLEAR" -> if (before) {
                Pair(R.drawable.ic_demo_blur1, R.drawable.ic_demo_blur_fixed1)
            } else {
                Pair(R.drawable.ic_demo_blur2, R.drawable.ic_demo_blur_fixed2)
            }

            else -> null

        }
    }

    /**
     * Returns the thumbnail drawables: each type's first and second original images, or null for
     * other types.
     */
    private fun getDemoImagePair(): Pair<Int, Int>? {
        return when (featureEntryData?.type) {
            "IMAGE_FIX" -> Pair(R.drawable.ic_demo_old1, R.drawable.ic_demo_old2)
            "IMAGE_CLEAR" -> Pair(R.drawable.ic_demo_blur1, R.drawable.ic_demo_blur2)
            else -> null
        }
    }

    private fun bindPreviews() {
        // For any other type the thumbnails get no image and no click listener.
        getDemoImagePair()?.let { (beforeRes, afterRes) ->
            ivPreview1.setImageResource(beforeRes)
            ivPreview2.setImageResource(afterRes)
            // Starts on the first thumbnail, so the comparison view has content as soon as the
            // screen opens.
            updateComparison(true)
            ivPreview1.setOnClickListener(this)
            ivPreview2.setOnClickListener(this)
        }
    }

    private fun updatePromptVisibility() {
        // There is no else branch, so other types keep the visibility set in the layout.
        when (featureEntryData?.type) {
            "IMAGE_FIX" -> {
                tvTip.visibility = View.GONE
                incOldFixPrompt.visibility = View.VISIBLE
            }

            "IMAGE_CLEAR" -> {
                tvTip.visibility = View.VISIBLE
                incOldFixPrompt.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // must be set before the base class sets up the window
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setLightStatusBar(this, false)
        // The lazily bound views are first touched after this call, in applyCutoutMargin and
        // initViews.
        setContentView(R.layout.activity_feature_demo)
        DeviceExtraProvider.applyCutoutMargin(vgTitle)
        initViews()
    }

    private fun initViews() {
        tvTitle.text = getFeatureTitle()
        tvPositiveButton.text = getString(R.string.fix_now)
        ivBack.setOnClickListener(this)
        tvPositiveButton.setOnClickListener(this)
        bindPreviews()
        updatePromptVisibility()
    }

    /**
     * If the type has no pair, this returns without changing the comparison view or the selection.
     * Otherwise exactly one of the two preview frames is marked as selected.
     */
    private fun updateComparison(selectFirst: Boolean) {
        getPreviewImagePair(selectFirst)?.let { (beforeRes, afterRes) ->
            vComparison.setImageResources(beforeRes, afterRes)
            flPreview1.isSelected = selectFirst
            flPreview2.isSelected = !selectFirst
        }
    }

    override fun onClick(v: View?) {
        // ignore rapid repeated clicks
        if (ClickGuard.isFastClick()) {
            return
        }
        // All four actions, including back, pass through the fast-click check above.
        when (v?.id) {
            R.id.iv_preview_1 -> updateComparison(true)
            R.id.iv_preview_2 -> updateComparison(false)
            R.id.iv_back -> {
                finishSafely()
            }

            R.id.tv_positive_button -> {
                // The picker is opened before this activity finishes, and it receives the same
                // featureEntryData that drives this screen.
                ActivityLauncher.openImagePickRoute(featureEntryData, max)
                finishSafely()
            }
        }
    }
}

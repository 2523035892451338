/*
 * Builds a bottom-anchored share sheet from a map of format keys to path lists, and offers
 * companion entry points that build that map from a record, a single path or an image list.
 * shareRecord sorts each result path into a key with getShareKey and groups the paths by key.
 * showDialog then creates the dialog and attaches a callback that dismisses it and finishes the
 * host activity unless it is MainActivity. Inside the dialog, the image adapter holds the image
 * selection and the format adapter holds the chosen key. The three action buttons read both before
 * calling WXShareManager or MStorage.
 */
package app.share

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.R
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.storage.MStorage
import com.zendalor.core.third.share.WXShareManager
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.adapter.ShareFormatAdapter
import com.zendalor.core.ui.adapter.ShareImageAdapter
import com.lib.base.ui.TopSmoothScroller
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyDialogView
import base.BaseDialog
import app.util.ClickGuard
import app.util.FileTypes
import app.util.ScreenUtils
import app.toast.ToastUtils

class ShareDialog(act: FragmentActivity, map: Map<String, MutableList<String>>, defSelect: Int = 0) : BaseDialog(act, R.style.Dialog_Common) {
    private var activity: FragmentActivity? = act
    /**
     * Set in init from the constructor argument; every later read uses this copy, and a null map
     * hides the image strip and gives the format list null keys.
     */
    private var map: Map<String, MutableList<String>>? = null
    private var defaultSelect = 0
    /**
     * These view delegates are first read in setupViews, which init runs only after initWindow has
     * set the content view.
     */
    private val tvPictureNum: TextView by lazyDialogView(R.id.tv_picture_num)
    private val tvSelectAll: TextView by lazyDialogView(R.id.tv_select_all)
    private val rvImages: RecyclerView by lazyDialogView(R.id.rv_images)
    private val rvFormats: RecyclerView by lazyDialogView(R.id.rv_formats)
    private val llSession: View by lazyDialogView(R.id.ll_session)
    private val llTimeLine: View by lazyDialogView(R.id.ll_time_line)
    private val llToAlbum: View by lazyDialogView(R.id.ll_to_album)
    private var imageAdapter: ShareImageAdapter? = null
    private var formatAdapter: ShareFormatAdapter? = null
    /**
     * Stays null until showDialog assigns it after construction, so a dialog built directly passes
     * null to every WXShareManager call.
     */
    private var shareCallback: WXShareManager.ShareCallBack? = null
    init {
        this.map = map
        this.defaultSelect = defSelect
        // The window and content view must be set up first, because setupViews reads views from
        // the inflated layout.
        initWindow()
        setupViews()
    }

    private fun initWindow() {
        val window = this.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialog_anim_bottom)
            window.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_rect_top_25_white
                )
            )
        }

        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false)
        // The dialog spans the full screen width, and its height follows the layout content.
        setContentView(view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    private fun setupViews() {
        val imageList = map?.get(KEY_IMG)
        // Runs whenever the image selection changes: it rewrites the count label and syncs the
        // select-all toggle, so with 3 of 3 images selected the toggle turns selected and shows
        // the cancel text.
        imageAdapter = ShareImageAdapter(context, imageList, defaultSelect) { count, _ ->
            tvPictureNum.text = String.format("已选择%s张图片", count)
            tvSelectAll.isSelected = imageAdapter?.isAllSelected() ?: false
            if (tvSelectAll.isSelected)
                tvSelectAll.setText(R.string.cancel)
            else
                tvSelectAll.setText(R.string.select_all)
        }

        // The image strip shows whenever the map has the image key, even if its list is empty.
        if (map?.containsKey(KEY_IMG) == true) {
            tvPictureNum.visibility = View.VISIBLE

            rvImages.visibility = View.VISIBLE
            val linManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvImages.layoutManager = linManager
            rvImages.adapter = imageAdapter

            // Select-all is offered only for two or more images, since a single image needs no
            // bulk toggle.
            if (imageList != null && imageList.size > 1) {
                tvSelectAll.visibility = View.VISIBLE
                tvSelectAll.setOnClickListener { onSelectAllClick(it) }
            } else {
                tvSelectAll.visibility = View.GONE
            }
            // Index 0 is already in view; for defSelect 3 the list smooth-scrolls toward position
            // 3.
            if (defaultSelect > 0) {
                val topSmoothScroller = TopSmoothScroller(context)
                topSmoothScroller.targetPosition = defaultSelect
                linManager.startSmoothScroll(topSmoothScroller)
            }
        } else {
            tvPictureNum.visibility = View.GONE
            tvSelectAll.visibility = View.GONE
            rvImages.visibility = View.GONE
        }

        rvFormats.layoutManager = LinearLayoutManager(context)
        // The format list is built from the map's keys, so each offered format has a path list
        // behind it.
        formatAdapter = ShareFormatAdapter(context, map?.keys)
        rvFormats.adapter = formatAdapter

        llSession.setOnClickListener { onSessionClick(it) }
        llTimeLine.setOnClickListener { onTimeLineClick(it) }
        llToAlbum.setOnClickListener { onAlbumClick(it) }

    }

    private fun onSelectAllClick(view: View) {
        // The state is flipped first, and the branch then applies the new state to the adapter and
        // to the label.
        tvSelectAll.isSelected = !tvSelectAll.isSelected;
        if (tvSelectAll.isSelected) {
            imageAdapter?.selectAll()
            tvSelectAll.setText(R.string.cancel)
        } else {
            imageAdapter?.clearSelection()
            tvSelectAll.setText(R.string.select_all)
        }
    }

    private fun onSessionClick(view: View) {
        // The three action handlers all drop taps that ClickGuard reports as too fast, so repeated
        // taps do not start a second share or save.
        if (!ClickGuard.isFastClick())
            shareToSession()
    }

    private fun onAlbumClick(view: View) {
        if (!ClickGuard.isFastClick())
            saveToAlbum()
    }

    private fun onTimeLineClick(view: View) {
        if (!ClickGuard.isFastClick())
            shareToTimeLine()
    }

    /**
     * 分享至会话框
     */
    private fun shareToSession() {
        val key = formatAdapter?.getSelectedKey()
        if (key.isNullOrEmpty()) {
            ToastUtils.showShortToast("请选择正确的分享格式")
            return
        }
        // One image goes through shareImage with the callback; several go through shareImages, and
        // onSuccess is then invoked right after that call rather than from a result.
        if (KEY_IMG == key) {
            val imageList = imageAdapter?.getSelectedData()
            if (imageList.isNullOrEmpty()) {
                ToastUtils.showShortToast("请选择图片")
                return
            }
            if (imageList.size == 1)
                WXShareManager.shareImage(imageList[0], 0, shareCallback)
            else {
                WXShareManager.shareImages(0, imageList)
                shareCallback?.onSuccess()
            }
        } else {
            val uriList = map?.get(key)
            if (uriList.isNullOrEmpty()) {
                ToastUtils.showShortToast("请选择要分享的数据")
                return
            }
            // Non-image formats share only the first path in that key's list, passing 0 as the
            // second argument like the image branches above.
            WXShareManager.shareFile(uriList[0], 0, shareCallback)
        }
    }

    /**
     * 保存至相册
     */
    private fun saveToAlbum() {
        val key = formatAdapter?.getSelectedKey()
        if (key.isNullOrEmpty()) {
            ToastUtils.showShortToast("请选择正确的分享格式")
            return
        }
        // Saving needs the image key and at least one selected image, and each failed check ends
        // with its own toast.
        if (KEY_IMG != key) {
            ToastUtils.showShortToast("请选中图片格式")
            return
        }
        if (imageAdapter?.hasSelection() != true) {
            ToastUtils.showShortToast("请选择图片")
            return
        }
        // On success the toast shows, the dialog closes, and the host finishes unless it is
        // MainActivity; if no activity is held, the unknown-error toast is shown instead.
        activity?.let {
            MStorage.moveMultiToGallery(
                it,
                imageAdapter?.getSelectedData(),
                object : MStorage.IStorageCallback<List<Uri>> {
                    override fun onSuccess(data: List<Uri>) {
                        ToastUtils.showShortToastRes(R.string.tip_save_ok)
                        dismiss()
                        if (it !is MainActivity)
                            it.finishSafely()
                    }

                    override fun onFailed() {
                        ToastUtils.showShortToastRes(R.string.save_failed)
                    }
                })
        } ?: ToastUtils.showShortToastRes(R.string.tip_unknown_error)
    }

    /**
     * 分享至朋友圈
     */
    private fun shareToTimeLine() {
        val key = formatAdapter?.getSelectedKey()
        if (key.isNullOrEmpty()) {
            ToastUtils.showShortToast("请选择正确的分享格式")
            return
        }
        if (KEY_IMG != key) {
            ToastUtils.showShortToast("该文件格式无法分享至朋友圈")
            return
        }
        val imageList = imageAdapter?.getSelectedData()
        if (imageList.isNullOrEmpty()) {
            ToastUtils.showShortToast("请选择图片")
            return
        }
        // Only the first selected image is shared, with 1 as the second argument where
        // shareToSession passes 0.
        WXShareManager.shareImage(imageList[0], 1, shareCallback)
    }

    companion object ShareLauncher {
        const val TAG = "ShareDialog"

        const val KEY_IMG: String = "key_img"
        const val KEY_WORD: String = "key_word"
        const val KEY_PDF: String = "key_pdf"
        const val KEY_EXCEL: String = "key_excel"
        const val KEY_TXT: String = "key_txt"
        const val KEY_PPT: String = "key_ppt"
        const val KEY_AUDIO: String = "key_audio"

        /**
         * Checks run in a fixed order and the first match wins; a path that no FileTypes check
         * accepts is filed under KEY_IMG.
         */
        private fun getShareKey(path: String): String {
            if (FileTypes.isImage(path)) {
                return KEY_IMG
            }
            if (FileTypes.isPdf(path)) {
                return KEY_PDF
            }
            if (FileTypes.isWord(path)) {
                return KEY_WORD
            }
            if (FileTypes.isExcel(path)) {
                return KEY_EXCEL
            }
            if (FileTypes.isPpt(path)) {
                return KEY_PPT
            }
            if (FileTypes.isTxt(path)) {
                return KEY_TXT
            }
            if (FileTypes.isAudio(path)) {
                return KEY_AUDIO
            }
            return KEY_IMG
        }

        fun shareRecord(activity: FragmentActivity, entity: RecordEntity?) {
            if (entity == null) {
                Log.d(TAG, "result entity is null")
                ToastUtils.showShortToastRes(R.string.tip_data_exception)
                return
            }
            // srcPath is used only as a fallback when the result paths give no image or give
            // nothing at all.
            val sourcePath = entity.srcPath
            val map = HashMap<String, MutableList<String>>()

            val pathList = entity.resPath
            val list = jsonToStringList(pathList)
            for (path in list) {
                val key = getShareKey(path)
                if (key.isEmpty())
                    continue
                // Groups paths by key, so two PDF paths and one image give {key_pdf: [p1, p2],
                // key_img: [i]}.
                var tmpList: MutableList<String> = map[key] ?: ArrayList()
                tmpList.add(path)
                map[key] = tmpList
            }
            // The source image is added only when no result path was filed as an image.
            if (map[KEY_IMG].isNullOrEmpty() && !sourcePath.isNullOrEmpty() && FileTypes.isImage(sourcePath)) {
                map[KEY_IMG] = mutableListOf(sourcePath)
            }
            // If no result path was grouped at all, the source path is shared under its own key.
            if (map.isEmpty() && !sourcePath.isNullOrEmpty()) {
                val key = getShareKey(sourcePath)
                map[key] = mutableListOf(sourcePath)
            }
            // An empty map ends here without any dialog or toast.
            if (!map.isEmpty())
                showDialog(activity, map)
        }

        /**
         * 分享文件
         */
        fun shareFile(activity: FragmentActivity, path: String?) {
            if (path.isNullOrEmpty()) {
                ToastUtils.showShortToastRes(R.string.tip_data_exception)
                return
            }
            // The single path is passed through shareImages, so it is listed under KEY_IMG
            // whatever its file type.
            shareImages(activity, mutableListOf(path))
        }

        /**
         * 显示
         */
        fun showDialog(activity: FragmentActivity, map: HashMap<String, MutableList<String>>, defaultSelect: Int = 0) {
            // The callback is attached after construction but before show, so it is in place
            // before any share button can be tapped.
            val dialog = ShareDialog(activity, map, defaultSelect)
            dialog.shareCallback = object : WXShareManager.ShareCallBack {
                override fun onError(msg: String) {
                    ToastUtils.showShortToast(msg)
                }

                override fun onSuccess() {
                    dialog.dismiss()
                    // MainActivity stays open, while other hosts are closed once sharing succeeds.
                    if (activity !is MainActivity)
                        activity.finishSafely()
                }
            }
            dialog.show()
        }

        /**
         * 直接分享图片
         */
        fun shareImages(activity: FragmentActivity, pathList: MutableList<String>?, def: Int = 0) {
            if (pathList.isNullOrEmpty()) {
                ToastUtils.showShortToastRes(R.string.tip_data_exception)
                return
            }
            val map = HashMap<String, MutableList<String>>()
            // The caller's list is stored as-is, and the image adapter receives it through the
            // map.
            map[KEY_IMG] = pathList
            showDialog(activity, map, def)
        }
    }
}

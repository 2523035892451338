/*
 * Opens the app's screens and web pages in three ways. Explicit Intents are started from the
 * application context through startIntent, string parameter maps go to Router paths, and two
 * methods use startActivityForResult on a caller-supplied Activity. Most screen launchers
 * serialise FeatureEntryData to JSON under "featureData" and add other extras only when the value
 * is non-null or non-empty, so receiving screens must treat a missing key as the default.
 * openStatisticsPage gathers launch figures from LaunchStats and AppSettings into one string and
 * passes it to openH5Page. The extra keys written here must match the keys the target screens
 * read.
 */
package ad

import android.app.Activity
import android.content.Intent
import app.constants.AppUrls
import app.util.AppContext
import app.debug.AppSettings
import app.debug.SizedFilePickData
import app.debug.toJson
import app.device.ServiceLocator
import json.InfoMap
import app.util.JsonUtils.convert2Json
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.ClearBrushActivity
import com.zendalor.core.ui.activity.IDPhotoPreviewActivity
import com.zendalor.core.ui.activity.IDPhotoResultActivity
import com.zendalor.core.ui.activity.ImageComicActivity
import com.zendalor.core.ui.activity.ImageCutoutActivity
import com.zendalor.core.ui.activity.ImageDetailsActivity
import com.zendalor.core.ui.activity.ImageFinishActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.ImageResultActivity
import com.lib.service.data.WebConfig

/**
 * App页面跳转工具类
 */
object ActivityLauncher {
    
    /**
     * 启动Activity
     */
    fun launchActivity(clz: Class<out Activity>) {
        // The application context is used rather than an Activity, which is why the new-task flag
        // below is needed; Android rejects startActivity from a non-Activity context without it.
        val context = AppContext.getContext()
        val intent = Intent(AppContext.getContext(), clz)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
    
    /**
     * 启动Intent
     */
    fun startIntent(intent: Intent) {
        // Every explicit-intent launcher in this object ends here, so each of those screens is
        // started from the application context with the new-task flag added, whatever flags the
        // caller already set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.getContext().startActivity(intent)
    }
    
    /**
     * 打开H5统计页面，并携带启动统计信息
     */
    fun openStatisticsPage(statisticsType: String? = null, tabType: String? = null, pageFrom: String? = null) {
        // The statistics map is sent to whatever URL AppUrls returns for this page; the values
        // below are read fresh on every call.
        val url = AppUrls.getVipUrl()
        val info = InfoMap()
        // Both launch figures fall back to 0 before LaunchStats has recorded anything, so a fresh
        // install sends activeTime 0 and launchCount 0.
        info["activeTime"] = LaunchStats.getFirstLaunchTime()
        info["notUsed"] = AppSettings.getFuncUsed()
        info["launchCount"] = LaunchStats.getLaunchCount()
        
        // A null argument and an empty string both leave the key out entirely, so the page cannot
        // tell which of the two the caller passed.
        if (!statisticsType.isNullOrEmpty()){
            info["statisticsType"] = statisticsType
        }
        if (!tabType.isNullOrEmpty()){
            info["tabType"] = tabType
        }
        if (!pageFrom.isNullOrEmpty()){
            info["pageFrom"] = pageFrom
        }
        // The whole map travels as one string in WebConfig.pageFrom. The pageFrom argument ends up
        // as a field inside that string and does not replace it.
        val infoStr = info.toString()
        // 其余参数使用默认值
        val config = WebConfig(
            disablePullRefresh = false,
            pageFrom = infoStr
        )
        openH5Page(url, config)
    }
    
    /**
     * 跳转到H5页面
     */
    @JvmStatic
    fun openH5Page(url: String?, config: WebConfig? = null) {
        // Because of the safe call, when ServiceLocator returns no H5 service nothing opens and no
        // error is raised.
        ServiceLocator.getH5Service()?.openH5Activity(url, config)
    }
    
    /**
     * 跳转到ID照片结果页
     * 
     * @param featureData 功能数据
     * @param imagePath 图片路径（可选）
     */
    fun openIdPhotoResult(featureData: FeatureEntryData?, imagePath: String?) {
        val intent = Intent(AppContext.getContext(), IDPhotoResultActivity::class.java)
        
        // 传递功能数据
        if (featureData != null) {
            // The feature data crosses the Intent as a JSON string, and the receiving screen has
            // to deserialise it with a matching model.
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        
        // 如果有直接传递的图片路径，传递给Activity
        if (!imagePath.isNullOrEmpty()) {
            // The same "imagePath" key is used by the preview, cutout, comic and result launchers.
            intent.putExtra("imagePath", imagePath)
        }
        
        startIntent(intent)
    }
    
    /**
     * 点击记录页跳转到ID照片结果页
     * 
     * @param result 记录实体
     * @param tabType 标签类型
     */
    fun openIdPhotoResultFromRecord(result: RecordEntity, tabType: String? = null) {
        val intent = Intent(AppContext.getContext(), IDPhotoResultActivity::class.java)
        
        // 将resultId转换为字符串传递
        intent.putExtra("resultId", result.id.toString())
        
        // 如果有标签类型，传递给Activity
        if (!tabType.isNullOrEmpty()) {
            intent.putExtra("tabType", tabType)
        }
        
        startIntent(intent)
    }
    
    /**
     * 跳转到ID照片预览页
     * 
     * @param featureData 功能数据
     * @param sourceImagePath 原始图片路径（可选）
     */
    fun openIdPhotoPreview(featureData: FeatureEntryData?, sourceImagePath: String?) {
        val intent = Intent(AppContext.getContext(), IDPhotoPreviewActivity::class.java)
        
        // 传递功能数据
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        
        // 传递图片路径
        if (!sourceImagePath.isNullOrEmpty()) {
            intent.putExtra("imagePath", sourceImagePath)
        }
        
        startIntent(intent)
    }
    
    /**
     * 跳转到抠图页
     * 
     * @param featureData 功能数据
     * @param sourceImagePath 原始图片路径（可选）
     */
    fun openImageCutout(featureData: FeatureEntryData?, sourceImagePath: String?) {
        // 直接启动Activity，使用Intent传递数据
        val intent = Intent(AppContext.getContext(), ImageCutoutActivity::class.java)
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        if (!sourceImagePath.isNullOrEmpty()) {
            intent.putExtra("imagePath", sourceImagePath)
        }
        startIntent(intent)
    }
    
    /**
     * 跳转到漫画页
     * 
     * @param featureData 功能数据
     * @param sourceImagePath 原始图片路径（可选）
     */
    fun openImageComic(featureData: FeatureEntryData?, sourceImagePath: String?) {
        // 直接启动Activity，使用Intent传递数据
        val intent = Intent(AppContext.getContext(), ImageComicActivity::class.java)
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        if (!sourceImagePath.isNullOrEmpty()) {
            intent.putExtra("imagePath", sourceImagePath)
        }
        startIntent(intent)
    }
    
    /**
     * 跳转到清除画笔页
     * 
     * @param featureData 功能数据
     * @param sourceImagePath 原始图片（可选）
     */
    fun openClearBrush(featureData: FeatureEntryData?, sourceImagePath: SizedFilePickData?) {
        // 直接启动Activity，使用Intent传递数据
        val intent = Intent(AppContext.getContext(), ClearBrushActivity::class.java)
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        if (sourceImagePath != null) {
            // The single picked file is wrapped in a one-element array, so the "images" extra has
            // the same JSON array shape as the list sent by the image-pick and route launchers.
            val sizedImagesJson = arrayOf(sourceImagePath).toJson()
            intent.putExtra("images", sizedImagesJson)
        }
        startIntent(intent)
    }
    
    /**
     * 跳转到图片选择页（等待结果版本）
     * 
     * @param activity 当前Activity
     * @param featureData 功能数据
     * @param imagesArray 图片数组（可选）
     * @param keyMax 最大选择数量
     */
    fun openImagePickForResult(activity: Activity, featureData: FeatureEntryData?, imagesArray: List<SizedFilePickData>? = null, keyMax: Int) {
        // This intent is built on the caller's Activity and does not go through startIntent, so no
        // new-task flag is added and the result returns to that Activity.
        val intent = Intent(activity, ImagePickActivity::class.java)
        
        // 传递功能数据
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            // A null featureData simply leaves out the key; the pick screen still opens.
            intent.putExtra("featureData", featureDataJson)
        }
        
        // 如果有直接传递的图片数据，传递给Activity
        if (imagesArray != null) {
            val sizedImagesJson = imagesArray.toJson()
            intent.putExtra("images", sizedImagesJson)
        }
        
        // 传递最大选择数量
        intent.putExtra("key_max", keyMax.toString())
        
        // 标识这是需要返回结果的调用
        intent.putExtra("needResult", true)
        
        // Request code 2 is what the caller's onActivityResult must match; pickImageFromGallery
        // uses 1, so the two results can be told apart.
        activity.startActivityForResult(intent, 2)
    }
    
    /**
     * 跳转到图片转换页
     * 
     * @param featureData 功能数据
     * @param imagesArray 图片数组（可选）
     * @param keyMax 最大选择数量
     */
    fun openImageConvert(featureData: FeatureEntryData?, imagesArray: List<SizedFilePickData>?, keyMax: Int) {
        // Router takes a flat String map, so objects are turned into JSON first. A null
        // featureData or image list leaves its key out, while key_max is always present.
        val params = HashMap<String, String>().apply {
            featureData?.let { put("featureData", convert2Json(it)) }
            // 如果有直接传递的图片数组，传递给Activity
            imagesArray?.let { put("images", it.toJson()) }
            put("key_max", keyMax.toString())
        }
        // Same parameter shape as openImageCompress; only the route path differs.
        Router.openWithParams("/ar/activity/imageconvert", params)
    }
    
    /**
     * 跳转到图片压缩页
     * 
     * @param featureData 功能数据
     * @param imagesArray 图片数组（可选）
     * @param keyMax 最大选择数量
     */
    fun openImageCompress(featureData: FeatureEntryData?, imagesArray: List<SizedFilePickData>?, keyMax: Int) {
        val params = HashMap<String, String>().apply {
            featureData?.let { put("featureData", convert2Json(it)) }
            // 如果有直接传递的图片数组，传递给Activity
            imagesArray?.let { put("images", it.toJson()) }
            put("key_max", keyMax.toString())
        }
        // A route path string must match the destination's registered path exactly, or nothing
        // opens.
        Router.openWithParams("/ar/activity/imagecompress", params)
    }
    
    /**
     * 跳转到图片选择页
     * 
     * @param featureData 功能数据
     * @param keyMax 最大选择数量
     */
    fun openImagePickRoute(featureData: FeatureEntryData?, keyMax: String?) {
        // An empty or null keyMax sends null instead of an empty map. Unlike the other Router
        // calls, featureData is passed as an object for navigateWithData to handle.
        val params = if (keyMax.isNullOrEmpty()) null else hashMapOf("key_max" to keyMax)
        Router.navigateWithData("/ar/activity/imagepick", featureData, params)
    }

    /**
     * 跳转到图片结果页
     * 
     * @param featureData 功能数据
     * @param sourceImagePath 原始图片路径（可选）
     */
    fun openImageResult(featureData: FeatureEntryData?, sourceImagePath: String?) {
        // 直接启动Activity，使用Intent传递数据
        val intent = Intent(AppContext.getContext(), ImageResultActivity::class.java)
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        if (!sourceImagePath.isNullOrEmpty()) {
            intent.putExtra("imagePath", sourceImagePath)
        }
        startIntent(intent)
    }
    
    /**
     * 跳转到图片结果页（点击记录页）
     * 
     * @param result 记录实体
     * @param tabType 标签类型
     */
    fun openImageResultFromRecord(result: RecordEntity, tabType: String?) {
        // 直接启动Activity，使用Intent传递数据
        val intent = Intent(AppContext.getContext(), ImageResultActivity::class.java)
        
        // 将resultId转换为字符串传递
        intent.putExtra("resultId", result.id.toString())
        
        // 如果有标签类型，传递给Activity
        if (!tabType.isNullOrEmpty()) {
            intent.putExtra("tabType", tabType)
        }
        
        startIntent(intent)
    }
    
    /**
     * 跳转到失败展示页
     * 
     * @param featureData 功能数据
     * @param keyMax 最大选择数量
     * @param failedImages 失败的图片列表
     */
    fun openImageFinish(featureData: FeatureEntryData?, keyMax: String?, failedImages: List<String>? = null) {
        val intent = Intent(AppContext.getContext(), ImageFinishActivity::class.java)
        
        // 传递功能数据
        if (featureData != null) {
            val featureDataJson = convert2Json(featureData)
            intent.putExtra("featureData", featureDataJson)
        }
        
        // 传递最大选择数量
        if (!keyMax.isNullOrEmpty()) {
            intent.putExtra("key_max", keyMax)
        }
        
        // 传递失败的图片列表
        if (!failedImages.isNullOrEmpty()) {
            // An empty list is treated like null, so the screen gets the "failedImages" key only
            // when at least one path failed.
            intent.putExtra("failedImages", convert2Json(failedImages))
        }
        
        startIntent(intent)
    }
    
    /**
     * 跳转到详情页
     * 
     * @param result 记录实体
     * @param tabType 标签类型（可选）
     * @param mode 显示模式（可选）
     * @param position 要显示的照片位置，默认为-1
     */
    fun openImageDetails(result: RecordEntity, tabType: String? = null, mode: String? = null, position: Int = -1) {
        val intent = Intent(AppContext.getContext(), ImageDetailsActivity::class.java)
        
        // The raw id type is kept here, unlike the String written by the FromRecord launchers.
        intent.putExtra("resultId", result.id)
        
        if (!tabType.isNullOrEmpty()) {
            intent.putExtra("tabType", tabType)
        }
        
        if (!mode.isNullOrEmpty()) {
            intent.putExtra("mode", mode)
        }
        
        // Position is always written, so with no argument the screen receives -1 rather than a
        // missing key.
        intent.putExtra("position", position)
        
        startIntent(intent)
    }
    
    /**
     * 跳转到子功能页（选择具体功能）
     * 
     * @param featuresInfo 功能信息
     * @param checkVip VIP检查标识
     */
    fun openSubFeatures(featuresInfo: FeaturesInfoEntity, useRes: String, checkVip: String) {
        // All three values are required non-null arguments, so every key is always present in the
        // map.
        val params = HashMap<String, String>().apply {
            put("features", convert2Json(featuresInfo))
            put("useRes", useRes)
            put("key_check_vip", checkVip)
        }
        Router.openWithParams("/ar/activity/subfeatures", params)
    }
    
    /**
     * 跳转到首页
     */
    fun openMain(cmd: String?) {
        // A null or empty cmd yields an empty map, and the main route is still opened.
        val params = HashMap<String, String>().apply {
            // 如果有cmd参数，传递给Activity
            cmd?.let {
                if (it.isNotEmpty()) {
                    put("cmd", it)
                }
            }
        }
        Router.openWithParams("/ar/activity/main", params)
    }
    
    /**
     * 从相册选择图片
     * 使用系统图库选择图片，通过onActivityResult获取结果
     * 
     * @param activity 当前Activity，用于调用startActivityForResult
     * @note 结果处理需要在Activity的onActivityResult中进行
     */
    fun pickImageFromGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        activity.startActivityForResult(intent, 1) // 使用requestCode = 1
    }
}

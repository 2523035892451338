/*
 * Tests the home screen's permission requests end to end. A request through IMainService shows an
 * explanatory overlay on MainActivity and starts PermissionActivity, which the helpers build from
 * the started intent and answer. answerPrompt sets the granted state and the rationale flag before
 * calling onRequestPermissionsResult, because the flow picks its next dialog from those two.
 * returnFromSettings changes the state and then delivers a cancelled result, so the code under
 * test must read the real state on return. The counter done records how often the caller's action
 * ran.
 */
package com.zendalor.privacy

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import callback.CheckCallback
import com.galdetix.epermission.EPermission
import com.galdetix.epermission.PermissionActivity
import com.galdetix.epermission.PermissionExternalActivity
import com.galdetix.permissionsdk.callback.IPermissionSimpleCallback
import com.lib.main_service.IMainService
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Runtime permissions as the home screen asks for them (PermissionUtil → EPermission → PermissionFlow →
 * PermissionActivity); the test answers the system prompt and taps the app's dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    /**
     * Compared as a list against the prompt's request, so this order is part of what is checked.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val camera = arrayOf(Manifest.permission.CAMERA)
    private lateinit var app: android.app.Application
    private lateinit var home: MainActivity
    /**
     * Increased by the action passed in requestStorageThenCamera; it stays 0 until every
     * permission is held.
     */
    private var done = 0

    @Before
    fun setUp() {
        // Consent is given first, and the looper is idled after MainActivity starts so its posted
        // startup work has run.
        app = AppTest.agreed()
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    /** The photo features' request: storage, then camera, then the caller's action. */
    private fun requestStorageThenCamera() {
        // Each call adds one to done only if the action runs.
        IMainService.opt().requestStorageCameraPermission(home) { done++ }
        ShadowLooper.idleMainLooper()
    }

    /** The system prompt PermissionActivity shows: asks [expected], the user answers. */
    private fun answerPrompt(expected: Array<String>, grant: Boolean, rationale: Boolean = false) {
        val prompt = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Checks that the prompt asks for exactly these permissions, in this order.
        assertEquals(expected.toList(), shadowOf(prompt).lastRequestedPermission.requestedPermissions.toList())
        // Granting before the result means any permission check the flow makes after the callback
        // already sees the new state.
        if (grant) shadowOf(app).grantPermissions(*expected)
        // A false rationale after a denial is how the system reports that it will not ask again.
        // permanentDenialLeadsToSettings depends on this.
        expected.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        // Passes 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED) for every permission.
        prompt.onRequestPermissionsResult(1, expected, IntArray(expected.size) { if (grant) 0 else -1 })
        // Clears the started-activity queue, so later checks of nextStartedActivity see only new
        // starts.
        shadowOf(app).clearNextStartedActivities()
        // Idling one second also runs work posted with a delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** A settings screen the app opens from PermissionActivity: the user changes the setting and comes back. */
    private fun returnFromSettings(action: String, change: () -> Unit) {
        val host = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The settings screen is started for a result by the host activity, so the reply has to go
        // back through that host.
        val settings = shadowOf(host).nextStartedActivityForResult
        assertEquals(action, settings.intent.action)
        change()
        // The result is always RESULT_CANCELED, so the outcome depends only on what change() set.
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Returns null once the overlay view is removed from the home screen.
     */
    private fun overlayTitle(): String? =
        home.findViewById<View>(R.id.fl_permission_add_view)?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    private fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun grantedPromptsRunTheCallersAction() {
        requestStorageThenCamera()
        // The storage overlay shows before the first prompt and switches to the camera text after
        // storage is granted.
        assertEquals("我们将申请存储权限", overlayTitle())
        answerPrompt(storage, grant = true)
        assertEquals("我们将申请相机权限", overlayTitle())
        // The action has not run yet, because the camera permission is still missing.
        assertEquals(0, done)
        answerPrompt(camera, grant = true)
        assertEquals(1, done)
        // The overlay is gone once the flow ends.
        assertNull(overlayTitle())

        // Asked again once held: no prompt, no overlay, the action at once.
        requestStorageThenCamera()
        assertEquals(2, done)
        // No prompt is started when every permission is already held.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deniedCameraShowsWarningAndRefusalStops() {
        // Storage is held from the start, so the only prompt is the camera one.
        shadowOf(app).grantPermissions(*storage)
        requestStorageThenCamera()
        answerPrompt(camera, grant = false, rationale = true)
        // A denial with the rationale flag set shows the app's retention dialog with the camera
        // subtitle.
        assertEquals(app.getString(R.string.permission_camera_retention_subtitle), dialogText(R.id.pms_title_tv))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pms_runtime_warning_negative_btn).performClick()
        ShadowLooper.idleMainLooper()
        // Refusing in the retention dialog ends the flow with a toast; the action never runs and
        // the overlay is removed.
        assertEquals("使用该功能需要相机权限！", ShadowToast.getTextOfLatestToast())
        assertEquals(0, done)
        assertNull(overlayTitle())
    }

    @Test
    fun warningAsksAgainAndASecondGrantRuns() {
        requestStorageThenCamera()
        answerPrompt(storage, grant = false, rationale = true)
        // Storage has no dialog of the app's own: the library's warning, whose only button asks again.
        assertEquals(app.getString(R.string.ep_storage_pms_warning_desc2), dialogText(R.id.pms_warning_content_tv))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pms_warning_positive_btn).performClick()
        ShadowLooper.idleMainLooper()
        // Its button asks again, and the flow then goes on to camera as usual.
        answerPrompt(storage, grant = true)
        answerPrompt(camera, grant = true)
        assertEquals(1, done)
    }

    @Test
    fun permanentDenialLeadsToSettings() {
        shadowOf(app).grantPermissions(*storage)
        requestStorageThenCamera()
        answerPrompt(camera, grant = false, rationale = false)
        // A denial without the rationale flag shows the go-to-settings dialog instead of the
        // retention dialog.
        assertEquals(app.getString(R.string.permission_title), dialogText(R.id.pms_title_tv))
        assertEquals(app.getString(R.string.pms_go_setting), dialogText(R.id.pms_positive_btn))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pms_positive_btn).performClick()
        ShadowLooper.idleMainLooper()
        // The camera permission is granted while the user is in settings, so the flow finds it
        // held on return and runs the action.
        returnFromSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) { shadowOf(app).grantPermissions(*camera) }
        assertEquals(1, done)
    }

    @Test
    fun settingsRequestersReadTheStateOnReturn() {
        val results = mutableListOf<String>()
        val cb = object : permissioncallback.PermissionCallback {
            override fun onGranted() { results += "granted" }
            override fun onDenied() { results += "denied" }
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications start off, so the request has to go through settings.
        notifications.setNotificationsEnabled(false)
        assertFalse(EPermission.notification(home).isEnabled())
        EPermission.notification(home).createRequest(cb)
        // Enabled in settings, so the first callback reports granted.
        returnFromSettings(Settings.ACTION_APP_NOTIFICATION_SETTINGS) { notifications.setNotificationsEnabled(true) }

        EPermission.notificationListener(home).createRequest(cb)
        // Nothing changes in listener settings, so the second callback reports denied.
        returnFromSettings(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) {}

        ShadowSettings.setCanDrawOverlays(false)
        EPermission.window(home).createRequest(object : CheckCallback {
            override fun onGranted() { results += "overlay granted" }
            override fun onDenied() { results += "overlay denied" }
        })
        // The overlay permission is allowed while away, so the window request reports granted.
        returnFromSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION) { ShadowSettings.setCanDrawOverlays(true) }
        // The callbacks fire in request order, one for each return.
        assertEquals(listOf("granted", "denied", "overlay granted"), results)

        // All-files access: the app's own settings dialog first, then the system screen.
        ShadowEnvironment.addExternalDir("sdcard")
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_ERRORED marks all-files access as not allowed, so the request has to go through the
        // dialog and the system screen.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        var allFiles = ""
        EPermission.requestExternalStorageManager(home, object : IPermissionSimpleCallback {
            override fun onPermissionsGranted() { allFiles = "granted" }
            override fun onPermissionsDenied() { allFiles = "denied" }
        })
        val host = Robolectric.buildActivity(PermissionExternalActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        // Tapping the positive button of the app's own dialog is what starts the system screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pms_positive_btn).performClick()
        val settings = shadowOf(host).nextStartedActivityForResult
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.action)
        // Access is allowed before the result is delivered, so the check on return reads the new
        // mode.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("granted", allFiles)
    }

    @Test
    fun singlePermissionPromptsOnlyAtTheDenialLimit() {
        val times = mutableListOf<Int>()
        // Each check runs the looper, so a prompt it starts is ready for answerPrompt.
        val check = {
            EPermission.checkAndRequestPermission(home, "scan", Manifest.permission.CAMERA, 3) { _, n, _ -> times += n }
            ShadowLooper.idleMainLooper()
        }
        // The first check prompts; the next two denials only count; the third since then prompts again.
        check()
        answerPrompt(camera, grant = false)
        check()
        check()
        // The two middle checks start no prompt.
        assertNull(shadowOf(app).nextStartedActivity)
        check()
        answerPrompt(camera, grant = false)
        // The count the callback received went 0, 1, 2 and then 3. At 3, which matches the limit
        // passed in, the flow prompts again.
        assertEquals(listOf(0, 1, 2, 3), times)
    }
}

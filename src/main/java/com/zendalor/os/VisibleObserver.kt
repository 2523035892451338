/*
 * Tracks whether the app has any started activity and tells registered listeners when the app goes
 * invisible (its last started activity stops) or visible again (the first activity resumes after
 * such a stop). One shared instance is created lazily from the application context and registers
 * itself for activity lifecycle callbacks. onActivityStarted and onActivityStopped keep the list
 * of started activities and the inForeground flag. onActivityResumed records the current activity
 * and delivers a queued visible event. Listener calls are posted to the main dispatcher, so they
 * run after the lifecycle callback returns, and each listener can exclude activities by class
 * name.
 */
package com.zendalor.os

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.AppContext
import log.LogUtil

/**
 * 可见性观察者
 */
class VisibleObserver constructor(application: Application) : Application.ActivityLifecycleCallbacks {

    companion object {
        const val TAG = "VisibleObserver"

        private var instance: VisibleObserver? = null

        @JvmStatic
        fun getInstance(): VisibleObserver {
            // Creates and registers the instance on first use; the non-null assertion below
            // depends on init having assigned it.
            if (instance == null) {
                init()
            }
            return instance!!
        }

        @JvmStatic
        fun init() {
            // Only the first call registers the lifecycle callbacks, so activities started before
            // that call are not in the list.
            if (instance == null) {
                val application = AppContext.getApplication()
                instance = VisibleObserver(application)
                application.registerActivityLifecycleCallbacks(instance)
            } else {
                // A repeat call only sets inForeground. If the app is in the background at that
                // moment, the next activity start will not queue a visible event.
                markForeground()
            }
        }

        fun markForeground() {
            instance?.inForeground = true
        }
    }

    interface Listener {
        /**
         * 可返回不监听可见性变化的Activity，Activity name 通过 getClass().getName() 获得
         */
        fun ignoreActivities(): List<String?>?

        /**
         * 回调后，请保证不要持有Activity及间接引用Activity的变量（防止内存泄露），如果必须用请在onInvisible()中释放，如录音、保存UI等。
         */
        fun onInvisible()
        fun onVisible()
    }

    private val application = application


    private var listeners: ArrayList<Listener> = arrayListOf<Listener>()

    /**
     * Holds activities that are started and not yet stopped, in start order, so the last element
     * is the most recently started one.
     */
    private var activities = ArrayList<Activity>()
    private var currentActivity: Activity? = null

    private var inForeground = true
    private var pendingVisible = false


    fun getCurrentActivity(): Activity? {
        Log.d(TAG, "getCurrentActivity: $currentActivity")
        return currentActivity
    }

    fun addListener(listener: Listener) {
        LogUtil.log(TAG, "addListener: $listener")
        listeners?.add(listener)
    }

    fun getApplication(): Application {
        return application
    }


    fun getActivities(): ArrayList<Activity> {
        return activities!!
    }

    fun getTopActivity(): Activity? {
        return if (activities!!.size == 0) {
            null
        } else activities!![activities!!.size - 1]
    }

    /**
     * Returns false for a null or empty name, or when the listener supplies no list. Otherwise it
     * needs an exact string match with an entry in the ignore list.
     */
    fun isActivityIgnored(listener: Listener, activityName: String?): Boolean {
        if (TextUtils.isEmpty(activityName)) {
            return false
        }
        val ignoredActivities = listener!!.ignoreActivities() ?: return false
        return ignoredActivities.contains(activityName)
    }

    fun notifyInvisible(activity: Activity) {
        LogUtil.log(TAG, "notifyInvisible: activity = " + activity + ", listeners.size = " + listeners!!.size + ": " + listeners)
        // Each call launches on a new main-thread scope and reads the listeners list only when the
        // coroutine runs. Listeners added or removed before then change who is notified.
        CoroutineScope(Dispatchers.Main).launch {
            listeners?.forEach { listener ->
                val activityName = activity.javaClass.name
                if (!isActivityIgnored(listener, activityName)) {
                    listener.onInvisible()
                }
            }
        }
    }

    fun notifyVisible(activity: Activity) {
        LogUtil.log(TAG, "notifyVisible: activity = " + activity + ", listeners.size = " + listeners!!.size + ": " + listeners)
        CoroutineScope(Dispatchers.Main).launch {
            listeners?.forEach { listener ->
                val activityName = activity.javaClass.name
                if (!isActivityIgnored(listener, activityName)) {
                    listener.onVisible()
                }
            }
        }
    }


    /**
     * Leaves exactly one listener, whatever was registered before.
     */
    fun removeAllAndAddListener(listener: Listener) {
        LogUtil.log(TAG, "removeAllAndAddListener: $listener")
        listeners?.clear()
        listeners?.add(listener)
    }

    fun removeListener(listener: Listener) {
        LogUtil.log(TAG, "removeListener: $listener")
        listeners?.remove(listener)
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtil.log(TAG, "onActivityCreated: $activity")
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.log(TAG, "onActivityDestroyed: $activity")
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtil.log(TAG, "onActivityPaused: $activity")
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtil.log(TAG, "onActivityResumed: $activity")
        currentActivity = activity
        // Example: the last activity stops, so inForeground becomes false. Returning starts one
        // activity, so the list size is 1 and pendingVisible is set. This resume then sends
        // onVisible once and clears the flag, so later resumes send nothing.
        if (pendingVisible) {
            notifyVisible(activity)
            pendingVisible = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LogUtil.log(TAG, "onActivitySaveInstanceState: $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        LogUtil.log(TAG, "onActivityStarted: $activity")
        // The contains check keeps an activity from being listed twice if it is started again
        // without a stop in between.
        if (!activities!!.contains(activity)) {
            activities!!.add(activity)
        }
        // Visibility is reported only when a start follows the last stop (inForeground false) and
        // this is the only started activity. Because inForeground starts true, the first launch
        // never triggers onVisible.
        if (!inForeground) {
            if (activities!!.size == 1) {
                pendingVisible = true
            }
            inForeground = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtil.log(TAG, "onActivityStopped: $activity")
        activities!!.remove(activity)
        // While other activities remain started, currentActivity keeps the last resumed activity.
        if (activities!!.size == 0) {
            currentActivity = null
        }
        // Only the stop that leaves no started activity clears inForeground and fires onInvisible.
        // Clearing pendingVisible drops a visible notification that was queued but not yet
        // resumed.
        if (inForeground && activities!!.size == 0) {
            pendingVisible = false
            notifyInvisible(activity)
            inForeground = false
        }
    }


}

/*
 * Base Application that subclasses complete by supplying the app id, the channel string, a share
 * configuration and extra SDK setup. onCreate first fills the companion's appId, chanic, debug
 * flag and instance. It then initialises the helpers every process needs. Only in the main process
 * does it also install the crash handler, lifecycle tracking, image loading, sharing, routing,
 * toasts and the subclass SDK hook. The companion can finish every activity and, when asked, end
 * the process.
 */
package com.galmeto.base

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.text.TextUtils
import android.widget.Toast
import com.github.moduth.blockcanary.BlockCanaryContext
import com.quararen.imageloader.ImageLoader
import com.quararen.logger.LogUtil
import com.quararen.prouter.PRouter
import com.quararen.prouter.permission.PermissionDispatcher
import com.quararen.share.ShareConfig
import com.quararen.share.UShare
import com.quararen.toast.SimpleToastImpl
import com.quararen.toast.ToastFactory
import com.quararen.ut.AppCache
import com.quararen.ut.AppUtil
import com.quararen.ut.constans.Constants
import com.quararen.ut.constans.FileConstants
import com.quararen.ut.helper.ActivityManager
import com.quararen.ut.helper.AppLifecycleHandler
import com.galmeto.base.config.SavaLogConfig
import com.galmeto.base.env.EnvironmentConfig
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.helper.soundpool.MediaManager
import com.galmeto.base.utils.CrashHandler
import kotlin.properties.Delegates
import android.content.pm.PackageManager

abstract class BaseApplication : Application() {
    companion object {
        var watchTime: Int = 0
        /**
         * Assigned in onCreate; Delegates.notNull throws IllegalStateException if it is read
         * before that.
         */
        var instance by Delegates.notNull<BaseApplication>()
        /**
         * These defaults hold only until onCreate replaces them with getAppId and getChanic.
         */
        var appId: Int = 2
        var chanic: String = "ASO000"

        /*退出APP
      * @param complete 是否彻底退出
      */
        fun exitAPP(complete: Boolean) {
            ActivityManager.instance.finishAllActivities()
            if (complete) {
                AppCache.setContext(null)
                System.exit(0)//彻底退出
            }
        }
    }

    override fun onCreate() {
        // These values are set before anything else because the initialisers below read them;
        // initUShare, for example, passes chanic and isDebug to UShare.
        appId = getAppId()
        chanic = getChanic()
        Constants.isDebug = AppUtil.isDebug(this)
        AppCache.setContext(this)
        instance = this

        val isMainProcess = AppUtil.isMainProcess(this)
        if (isMainProcess) {
            // The crash handler is installed in the main process ahead of super.onCreate and all
            // the remaining initialisers.
            CrashHandler.getInstance().init(applicationContext)
        }
        super.onCreate()
        // These helpers run in every process, unlike the block that follows.
        MediaManager.init(this)
        FileConstants.init(this)
        LogUtil.setLogConfig(SavaLogConfig())
        EnvironmentConfig.init(this)
        UserInfoManager.init()
        if (isMainProcess) {
            AppLifecycleHandler.init(this)
            ActivityManager.instance.initActivityLifecycleCallback(this)

            ImageLoader.init(this)
            initUShare(this)
            initRouter(this)
            initToast()

            // The subclass hook runs after the shared libraries are ready, and only in the main
            // process.
            initSDKOnMainProcess()
            LogUtil.i("BaseApplication onCreate")
            if (Constants.isDebug) {
            }
        }


    }

    abstract fun getChanic(): String

    abstract fun getAppId(): Int

    abstract fun initSDKOnMainProcess()

    override fun attachBaseContext(base: Context) {
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during start-up.
        super.attachBaseContext(base)
        //分Dex support
        MultiDex.install(base)
    }

    private fun initUShare(app: Application) {
        // newShareConfig is called on each init and tagged with chanic; debug mode follows
        // Constants.isDebug.
        UShare.init(app, newShareConfig()
                .setChannel(chanic)
                , Constants.isDebug)
    }

    private fun initRouter(app: Application) {
        PRouter.init(app, Constants.isDebug)
        // opening the login page clears the current session
        PRouter.addInterceptor { postcard ->
            if ("/login/login" == postcard.path) {
                EnvironmentConfig.onLogout()
            }
            // The interceptor returns the same postcard, so navigation goes on unchanged after the
            // logout.
            postcard
        }
        PermissionDispatcher.getInstance().setPermissionInterceptorCallback { requestCode, grantedPermissions, deniedPermissions -> }
    }

    private fun initToast() {
        ToastFactory.setToastCreator(object : SimpleToastImpl() {
            override fun show(context: Context?, msgStr: CharSequence?, duration: Int, gravity: Int, xOffset: Int, yOffset: Int): Toast? {
                // Null or empty messages make no toast and return null instead of delegating to
                // SimpleToastImpl.
                return if (!TextUtils.isEmpty(msgStr)) super.show(context, msgStr, duration, gravity, xOffset, yOffset) else null
            }
        })
    }

    abstract fun newShareConfig(): ShareConfig

    class AppBlockCanaryConfig : BlockCanaryContext() {

        /**
         * if display block notification, make sure you have notification permission.
         */
        override fun displayNotification(): Boolean {
            return false
        }

        /**
         * block threshold time ms
         */
        override fun provideBlockThreshold(): Int {
            return 100
        }

        @Throws(PackageManager.NameNotFoundException::class)
        override fun provideQualifier(): String {
            // The qualifier is versionCode_versionName plus a fixed suffix, so code 12 and name
            // 1.2 give 12_1.2_YYB; it reads instance, so it must not run before onCreate.
            val packageInfo = instance.packageManager.getPackageInfo(instance.packageName, 0)
            return packageInfo.versionCode.toString() + "_" + packageInfo.versionName + "_YYB"
        }



        /**
         * Block detection keeps running while a debugger is attached.
         */
        override fun stopWhenDebugging(): Boolean {
            return false
        }

    }
}

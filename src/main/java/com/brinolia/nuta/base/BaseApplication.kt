/*
 * Sets up process-wide services once the app process starts: Firebase and crash reporting, vector
 * drawable support, a Logger adapter, connection monitoring and an observer of the whole process
 * lifecycle. It also fills three shared printer socket slots. The companion object holds that
 * shared state: the sockets, the rx bus reference and two LiveData flags that other code can read
 * from anywhere. The Dagger application component is built only when first requested and is then
 * cached on the instance.
 */
package com.brinolia.nuta.base

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.injector.ApplicationComponent
import com.brinolia.nuta.injector.DaggerApplicationComponent
import com.brinolia.nuta.injector.Module.ApplicationModule
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.LifecycleObserver
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration

class BaseApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(applicationContext)
        // FirebaseCrashlytics.getInstance() relies on the FirebaseApp initialized just above, so
        // these two lines must stay in this order.
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Logger output is switched off
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })


        // The companion fields are static and live as long as the process, so each null check
        // creates a socket only for a slot that nothing has filled yet.
        if (BTprinterSocket1Custom == null) {
            BTprinterSocket1Custom = CustomPrinterSocket()
        }

        if (BTprinterSocket2Custom == null) {
            BTprinterSocket2Custom = CustomPrinterSocket()
        }

        if (BTprinterSocket3Custom == null) {
            BTprinterSocket3Custom = CustomPrinterSocket()
        }

        // ConnectionBuddy has to be initialized with this configuration before other code asks its
        // singleton for connectivity state.
        val configuration = ConnectionBuddyConfiguration.Builder(this).build()
        ConnectionBuddy.getInstance().init(configuration)


        // ProcessLifecycleOwner reports the app as a whole moving between foreground and
        // background, not single activities starting and stopping.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
    }

    /**
     * The return type is nullable, but the result is non-null once the first call has built the
     * component, and later calls get that same instance.
     */
    fun getApplicationComponent(): ApplicationComponent? {
        if (_applicationComponent == null) {
            _applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this))
                .build()
        }
        return _applicationComponent
    }

    private var _applicationComponent: ApplicationComponent? = null


    companion object {
        /**
         * There are three independent slots, each holding its own CustomPrinterSocket.
         */
        var BTprinterSocket1Custom:CustomPrinterSocket? = null
        var BTprinterSocket2Custom:CustomPrinterSocket? = null
        var BTprinterSocket3Custom:CustomPrinterSocket? = null
        /**
         * The private setter lets any code read the bus, but only BaseApplication can replace it.
         */
        var rxBus = RxBus
            private set
        /**
         * Both LiveData flags start with no value, so observers see null until something posts to
         * them.
         */
        val isAppOnForeground = MutableLiveData<Boolean>()
        val isAppDestroyed = MutableLiveData<Boolean>()

        /**
         * The cast throws ClassCastException if the application object is not a BaseApplication.
         */
        operator fun get(context: Context): BaseApplication {
            return context.applicationContext as BaseApplication
        }
    }

}

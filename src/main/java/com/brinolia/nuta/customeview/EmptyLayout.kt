/*
 * Shows or hides an included empty-state view depending on whether a RecyclerView adapter has any
 * items, and swaps its title and subtitle for a fixed offline message when connectivity drops and
 * enableInternetListener is set. The constructors find the title, subtitle and icon views, keep
 * their layout text as defaults, prepare a connectivity watcher and start hidden. listen() then
 * attaches the adapter and the network callbacks, and destroy() detaches both. titleText, subText
 * and isConnected are shared by the network callback and the setters, so text set while offline is
 * kept and restored on reconnect.
 */
package com.brinolia.nuta.customeview

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.ConnectivityReceiver
import com.brinolia.nuta.utils.ConnectionStateMonitor

class EmptyLayout(): RecyclerView.AdapterDataObserver(), ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Used only for runOnUiThread; when null, show(), hide() and the offline text updates do
     * nothing.
     */
    var activity: Activity? = null
    var context: Context? = null
    var includeLayout: View? = null
    var titleTextView: TextView? = null
    var subtitleTextView: TextView? = null
    var imageView: ImageView? = null
    var adapter: RecyclerView.Adapter<*>? = null
    /**
     * Last requested title and subtitle, kept even while offline so onNetworkConnectionChanged can
     * restore them.
     */
    var titleText = ""
    var subText = ""
    /**
     * While false, setTitle and setSubtitle only update the cached text, so the offline message
     * stays on screen.
     */
    var isConnected: Boolean = true
    /**
     * False by default, so every connectivity event is ignored until the caller sets this to true.
     */
    var enableInternetListener: Boolean = false
    var connectionStateMonitor: ConnectionStateMonitor? = null
    var connectivityReceiver: ConnectivityReceiver? = null
    // empty-state layout included directly in the activity
    constructor(activity: AppCompatActivity, includeid: Int) : this() {
        this.activity = activity
        this.context = activity.baseContext
        includeLayout = activity.findViewById<View>(includeid) ?: throw Exception("Empty Layout not included")
        titleTextView = includeLayout?.findViewById(R.id.tv_title)
        subtitleTextView = includeLayout?.findViewById(R.id.tv_subtitle)
        imageView = includeLayout?.findViewById(R.id.iv_icon)

        // Rejects an included layout that lacks any of tv_title, tv_subtitle or iv_icon.
        if (titleTextView == null || subtitleTextView == null || imageView == null) { throw Exception("Included wrong layout")}

        // The text from the layout XML becomes the default restored after an offline period.
        subText = subtitleTextView?.text.toString()
        titleText = titleTextView?.text.toString()
        // On API 21+ the monitor is only created here and starts in listen(); older versions
        // register the broadcast receiver now, and the listener is attached in listen().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectionStateMonitor = ConnectionStateMonitor()
        } else {
            connectivityReceiver = ConnectivityReceiver()
            context?.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );
        }
        // Starts hidden until the adapter reports zero items or the connection drops.
        hide()

    }

    // empty-state layout included inside the given view
    constructor(activity: Activity?, view: View, includeid: Int) : this() {
        this.activity = activity
        this.context = view.context
        includeLayout = view.findViewById<View>(includeid) ?: throw Exception("Empty Layout not included")
        titleTextView = includeLayout?.findViewById(R.id.tv_title)
        subtitleTextView = includeLayout?.findViewById(R.id.tv_subtitle)
        imageView = includeLayout?.findViewById(R.id.iv_icon)

        if (titleTextView == null || subtitleTextView == null || imageView == null) { throw Exception("Included wrong layout")}

        subText = subtitleTextView?.text.toString()
        titleText = titleTextView?.text.toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectionStateMonitor = ConnectionStateMonitor()
        } else {
            connectivityReceiver = ConnectivityReceiver()
            context?.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );
        }
        hide()

    }
    /**
     * On API 21+ the result of enable(), or false when the monitor or its result is null, is fed
     * in at once as the starting state. On a first call the adapter is still null at that point,
     * so an online result restores text but leaves visibility unchanged. Below API 21 the listener
     * is a single class-level field, so the most recent listen() call receives the events.
     */
    fun listen(adapter: RecyclerView.Adapter<*>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context?.let { onNetworkConnectionChanged(connectionStateMonitor?.enable(it, this)?:false) }
        } else {
            ConnectivityReceiver.connectivityReceiverListener = this
        }
        this.adapter = adapter

        this.adapter?.registerAdapterDataObserver(this)
    }
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!enableInternetListener) return
        if (!isConnected) {
            // isConnected is set before the offline text is written, so later setTitle and
            // setSubtitle calls only update the cache.
            this.isConnected = isConnected
            show()
            activity?.runOnUiThread{
                titleTextView?.text = "Tidak ada koneksi internet"
                subtitleTextView?.text = "Silahkan cek koneksi internet anda lalu coba lagi"
            }
        } else {
            this.isConnected = isConnected
            activity?.runOnUiThread {
                setTitle(titleText)
                setSubtitle(subText)
            }
            // Re-checks the adapter after reconnecting. For example, 3 items hide the layout and 0
            // items keep it shown.
            onChanged()
        }
    }
    public fun visibleIf(show: Boolean) {
        if (show)
            show()
        else
            hide()
    }
    public fun show() {
        // Posted to the UI thread so the connectivity callbacks can call it from any thread.
        activity?.runOnUiThread {
            includeLayout?.visibility = View.VISIBLE
        }
    }
    fun hide() {
        activity?.runOnUiThread {
            includeLayout?.visibility = View.GONE
        }
    }
    public fun setTitle(title: String) {
        titleText = title
        if (isConnected)
            titleTextView?.text = title
    }
    public fun setSubtitle(sub: String) {
        subText = sub
        if (isConnected)
            subtitleTextView?.text = sub
    }
    public fun setImage(resId: Int) {
        imageView?.setImageResource(resId)
    }
    public fun setImage(drawable: Drawable) {
        imageView?.setImageDrawable(drawable)
    }
    /**
     * Undoes listen() and the constructor registration. The receiver exists only below API 21, and
     * the monitor only on 21+.
     */
    public fun destroy() {
        adapter?.unregisterAdapterDataObserver(this)
        connectivityReceiver?.apply {
            context?.unregisterReceiver(this)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectionStateMonitor?.disable()
        }
    }
    /**
     * Only whole-data change notifications reach this method. Item-range notifications go to the
     * base class's empty handlers and do not toggle visibility.
     */
    override fun onChanged() {
        super.onChanged()
        adapter?.let { if (it.itemCount == 0) show() else hide() }
    }
}

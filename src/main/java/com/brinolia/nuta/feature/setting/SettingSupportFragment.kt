/*
 * Builds a settings support screen: a vertical RecyclerView of rows for the app version, build
 * code, help center, chat, feedback email and two legal pages. initProperties turns each title
 * into a SupportModel by its position in the title array, attaching an Intent to the rows that
 * should open something, then hands the list to AdapterSupport. The adapter binds each row: a row
 * with an intent shows its icon and launches the intent on click, and a row without one hides the
 * icon and clears the listener. Back press and the close icon both call onBackCashier to return
 * the host MainActivity to its bottom navigation. The tablet list differs from the other list only
 * in the order of the last two rows and in not wiring the close icon.
 */
package com.brinolia.nuta.feature.setting

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.web.WebViewActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import java.util.ArrayList

class SettingSupportFragment : BaseFragment(), InterfaceBackHandling {

    /**
     * Created once with the fragment; initProperties replaces its datas wholesale rather than
     * creating a new adapter.
     */
    private val adapter: AdapterSupport = AdapterSupport()

    /**
     * Stays null until initProperties creates it.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    override fun destroy() {
    }

    /**
     * Always returns false, after restoring the bottom navigation through onBackCashier.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    override fun initLayout(): Int = R.layout.fragment_support

    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Tablet layout lists the terms of service before the privacy policy
        val titleList =
            if (!isTablet()) arrayOf(
                "Versi Kasirku",
                "Versi Code",
                "Pusat Dukungan",
                "Chat dengan Customer Service",
                "Saran dan Kritik",
                "Kebijakan Privasi",
                "Persyaratan Layanan"
            ) else arrayOf(
                "Versi Kasirku",
                "Versi Code",
                "Pusat Dukungan",
                "Chat dengan Customer Service",
                "Saran dan Kritik",
                "Persyaratan Layanan",
                "Kebijakan Privasi"
            )

        // Collects the non-null models in title order; each title array has seven entries and both
        // when blocks cover indices 0 to 6, so every title yields a row.
        val data = ArrayList<SupportModel>()
        titleList.forEachIndexed { index, title ->
            val model = if (!isTablet()) run {
                // Wired only in the non-tablet branch; it runs on every loop pass and replaces the
                // same listener each time.
                requireView().findViewById<ImageView>(R.id.ic_close).setOnClickListener {
                    onBackCashier()
                }

                // Row content is chosen by index, so this when must stay aligned with titleList;
                // for example, index 4 pairs the fifth title with the email address as the value
                // and a mailto SENDTO intent.
                when (index) {
                    // The version and build code are fixed literals, and their null intent makes
                    // the adapter render them as plain, non-clickable rows.
                    0 -> SupportModel(title, "9.1.8", null)
                    1 -> SupportModel(title, "9108", null)
                    2 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "url",
                            "https://www.kasirku.example/dukungan"
                        )
                    )
                    // "WA" is a marker value: the adapter swaps in the chat logo for it and shows
                    // a tablet-only label instead of the text.
                    3 -> SupportModel(title, "WA", Intent(Intent.ACTION_VIEW).apply {
                        this.data = Uri.parse("http://api.whatsapp.com/send?phone=+62${81200000000}&text=Hai, mbak sari")
                    })
                    4 -> SupportModel(
                        title,
                        "support@kasirku.example",
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@kasirku.example", null)
                        )
                    )
                    // This row loads a bundled HTML file through the "file" extra, while the
                    // help-center and terms rows pass a "url" extra.
                    5 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "file",
                            "Kebijakanprivasi.html"
                        )
                            .putExtra("title", "Dukungan")
                    )
                    6 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "url",
                            "https://www.kasirku.example/persyaratan-layanan"
                        )
                    )
                    else -> null
                }
            } else run {
                // The same entries as the branch above, with indices 5 and 6 swapped to match the
                // tablet title order.
                when (index) {
                    0 -> SupportModel(title, "9.1.8", null)
                    1 -> SupportModel(title, "9108", null)
                    2 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "url",
                            "https://www.kasirku.example/dukungan"
                        )
                    )
                    3 -> SupportModel(title, "WA", Intent(Intent.ACTION_VIEW).apply {
                        this.data = Uri.parse("http://api.whatsapp.com/send?phone=+62${81200000000}&text=Hai, mbak sari")
                    })
                    4 -> SupportModel(
                        title,
                        "support@kasirku.example",
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@kasirku.example", null)
                        )
                    )
                    5 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "url",
                            "https://www.kasirku.example/persyaratan-layanan"
                        )
                    )
                    6 -> SupportModel(
                        title,
                        "",
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "file",
                            "Kebijakanprivasi.html"
                        )
                            .putExtra("title", "Dukungan")
                    )
                    else -> null
                }
            }

            model?.let {
                data.add(it)
            }
        }

        // View lookup and adapter assignment are wrapped so a failure is recorded to Crashlytics
        // instead of crashing; in that case the adapter keeps its previous rows.
        try {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = linearLayoutManager
                adapter = this@SettingSupportFragment.adapter
            }
            this@SettingSupportFragment.adapter.datas = data
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }


    }

    /**
     * Does nothing unless the host is a MainActivity; otherwise it switches the bottom navigation
     * to index 3 and shows it again.
     */
    private fun onBackCashier() {
        val mainActivity = activity as? MainActivity
        mainActivity?.let {
            it.switchBottomNavigation(3)
            it.showBottomNavigation(true)
        }
    }

    /**
     * A null intent marks the row as non-clickable; value is either display text or the "WA"
     * marker.
     */
    data class SupportModel(var label: String, var value: String, var intent: Intent?)
    /**
     * Declared inner so binding can call the fragment's isTablet and startActivity.
     */
    inner class AdapterSupport :
        RecyclerView.Adapter<ViewHolderSupport>() {

        var datas = arrayListOf<SupportModel>()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderSupport =
            ViewHolderSupport(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_support, parent, false
                )
            )

        override fun getItemCount(): Int = datas.size

        /**
         * Holders are recycled, so each branch below resets the icon visibility and click listener
         * that the other branch would set.
         */
        override fun onBindViewHolder(holder: ViewHolderSupport, position: Int) {

            val model = datas[position]
            // Only tablets show text next to the chat icon; elsewhere that row's value text is
            // empty.
            val label = if (isTablet()) "Whatsapp" else ""


            if (model.value == "WA") {
                holder.itemView.findViewById<ImageView>(R.id.imSet)
                    .setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_logos_whatsapp))

                val params = holder.itemView.findViewById<ImageView>(R.id.imSet)
                    .getLayoutParams()
                // Layout params are in raw pixels, so the icon is 50 by 50 px whatever the screen
                // density.
                params.height = 50
                params.width = 50
            }
            model.intent?.let { intent ->
                holder.itemView.findViewById<ImageView>(R.id.imSet)
                    .visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.container)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            // Launched through the fragment's startActivity with the row's stored
                            // intent.
                            startActivity(intent)
                        }
                    })
            } ?: run {

                holder.itemView.findViewById<ImageView>(R.id.imSet)
                    .visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvValue)
                    .setCompoundDrawables(null, null, null, null)
                holder.itemView.findViewById<LinearLayout>(R.id.container)
                    .setOnClickListener(null)
            }

            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = model.label
            holder.itemView.findViewById<TextView>(R.id.tvValue).text =
                if (model.value != "WA") model.value else label
            // The divider is visible only on the rows at positions 1 and 4.
            holder.itemView.findViewById<View>(R.id.viewDividerSupport).visibleIf(position == 1 || position == 4)

            // The feedback row hides its icon even though it has an intent, so it stays clickable;
            // its value text is set to 14sp.
            if(position == 4 ) {
                holder.itemView.findViewById<ImageView>(R.id.imSet).gone()
                holder.itemView.findViewById<TextView>(R.id.tvValue).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    14f
                )
            }
        }
    }

    inner class ViewHolderSupport(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var rightDrawable: Drawable?

        init {
            rightDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_arrow_right)
        }
    }
}

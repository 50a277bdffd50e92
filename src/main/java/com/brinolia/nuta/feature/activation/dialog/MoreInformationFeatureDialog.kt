/*
 * Shows a full-screen detail dialog for one FeatureItem. It fills text views from the item's
 * lists, feeds its images to a tabbed ViewPager, and wires three buttons. The cart button either
 * only shows a message, or it checks the remaining active days worked out from the stored expiry
 * and hands the item, with isChecked set, to the caller's MoreInformationInterface. The watch
 * button flips a ViewFlipper to its video page, and the back arrow flips back or dismisses.
 */
package com.brinolia.nuta.feature.activation.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.activation.slide.fitur.ActivationPembayaranFiturPagerAdapter
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MoreInformationFeatureDialog(val  data:FeatureItem, val mInterface:MoreInformationInterface) : BaseDialogFragment() {
    var width = 0
    var height = 0

    override fun initProperties(view: View) {
        // On phones, features whose name contains Loyalty get a light grey container; the ?. call
        // skips layouts without llContainer.
        if (!isTablet() && data.name.contains("Loyalty")) {
            view.findViewById<LinearLayout>(R.id.llContainer)?.setBackgroundColor(Color.parseColor("#F8F8F8"))
        }
        var msgListDesc = ""

        // Two or more descriptions become bulleted lines, for example [a, b] gives two lines each
        // starting with a bullet. A single one is shown as is, and an empty list hides the view.
        if (data.listDescription.size > 1) {
           for (msg in data.listDescription){
               msgListDesc +="\u2022 $msg\n"
           }
            view.findViewById<TextView>(R.id.tvListDescription).text = msgListDesc
        } else if (data.listDescription.size == 1) {
            view.findViewById<TextView>(R.id.tvListDescription).text = data.listDescription[0]
        } else {
            view.findViewById<TextView>(R.id.tvListDescription).gone()
        }

        var msgListManfaat = ""
        data.listManfaat.forEachIndexed { index, s ->
            msgListManfaat += "${index + 1}. $s\n"
        }
        val pagerAdapter = ActivationPembayaranFiturPagerAdapter(childFragmentManager,requireContext(),data)

        pagerAdapter.isTablet = isTablet()

        view.findViewById<ViewPager>(R.id.vpFeature).adapter = pagerAdapter
        // With a single image the tabs are INVISIBLE, so they keep their space in the layout, yet
        // they are still linked to the pager below.
        if(data.listImage.size == 1){
            view.findViewById<TabLayout>(R.id.tlFeature).visibility = View.INVISIBLE
        }
        view.findViewById<TabLayout>(R.id.tlFeature)
            .setupWithViewPager(view.findViewById(R.id.vpFeature))

        view.findViewById<TextView>(R.id.tvListManfaat).text = msgListManfaat
        view.findViewById<TextView>(R.id.tvKeuntungan).text = data.keuntungan
        view.findViewById<TextView>(R.id.tvTextManfaat).text = "Manfaat Fitur ${data.name}"
        view.findViewById<TextView>(R.id.tvTextKeuntungan).text =
            "Keuntungan Fitur ${data.name} untuk Bisnis Kamu"
        view.findViewById<TextView>(R.id.tvFeature)?.text = data.name
        view.findViewById<LinearLayout>(R.id.btnCartFitur).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Daily Report features only get a message whose wording follows isChecked. Both
                // branches end in the dismiss below.
                if (data.name.contains("Daily Report")){
                    Toast.makeText(
                        requireContext(),
                        "Silahkan ${if(data.isChecked) "Menonaktifkan" else "Mengaktifkan"} Daily Report Whatsapp Melalui Nutacloud",
                        Toast.LENGTH_SHORT
                    ).show()
                }else{
                    // The remaining days must be strictly greater than the feature's
                    // sisaMasaAktif. For example, 30 against 30 is refused with a message, while
                    // 31 against 30 marks the item and adds it.
                    if (cekMasaAktif().toInt() > data.purchasedFeature.sisaMasaAktif) {
                        data.isChecked = true
                        mInterface.onAddCart(data)
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Gagal Menambahkan Item!\nMasa Aktif ${data.name} Tidak Boleh Lebih Dari Masa Aktif Nutapos Basic",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.btnWatch)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Child 1 of the flipper holds the video. The back arrow later resets only the
                // flipper child, so this changed title stays.
                view.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild = 1
                view.findViewById<TextView>(R.id.tvFeature)?.text = "Video ${data.name}"
                val settings = view.findViewById<WebView>(R.id.wvYoutube).settings
                // The id comes from the link's v parameter; when it is absent, the string template
                // writes null into the embed URL.
                val sourceUrl =
                    "https://www.youtube.com/embed/${getVidId(data.linkVideo)}"
                val mimeType = "text/html"
                val encoding = "utf-8"
                val html: String =
                    "<iframe width=\"100%\" height=\"100%\" src=\"" + sourceUrl + "\" frameborder=\"0\" allowfullscreen></iframe>"

                // These settings are applied before loadData, so the iframe page loads with
                // JavaScript on and wide-viewport scaling.
                settings.javaScriptEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                view.findViewById<WebView>(R.id.wvYoutube).webChromeClient = WebChromeClient()
                view.findViewById<WebView>(R.id.wvYoutube).loadData(html, mimeType, encoding)
                view.findViewById<WebView>(R.id.wvYoutube).settings.javaScriptEnabled = true
                view.findViewById<WebView>(R.id.wvYoutube).webChromeClient = WebChromeClient()
            }
        })

        view.findViewById<LinearLayout>(R.id.btnArrowBack).setOnClickListener {
            // Back first leaves the video page, and only dismisses when child 0, the detail page,
            // is already shown.
            if (view.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                dismiss()
            } else {
                view.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            }
        }
    }

    /**
     * Returns the v query parameter, so a link ending in watch?v=abc gives abc, or null when the
     * link has none.
     */
    private fun getVidId(url: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter("v")
    }

    // Remaining active days until the stored expiry date, never below zero
    private fun cekMasaAktif(): Int {
        val goposOptions = GoposOptions().getOptions(context)
        // The stored expiry is decrypted and parsed as a yyyy-MM-dd date at local midnight; text
        // that does not parse makes parse throw.
        val formatTgl = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(util.decrypt(context,goposOptions.expired))
        val today = Calendar.getInstance()
        val todayDate = today.time
        // The difference is truncated toward zero to whole days and then incremented. An expiry 9
        // days 18 hours away gives 9 + 1 = 10, and one three days past gives -3 + 1 = -2, clamped
        // to 0. A gap under one hour either way leaves hours at 0 and returns 0.
        val diff: Long = formatTgl!!.getTime() - todayDate.time
        val hours = (diff / (60 * 60 * 1000)).toInt()
        var days = 0
        if (hours != 0) days = (diff / (24 * 60 * 60 * 1000)).toInt() + 1
        return if (days < 0) 0 else days
    }

    override fun destroy() {

    }

    override fun onStart() {
        super.onStart()
        // The 95 percent width and the height are stored only while a field is zero. The window
        // itself is stretched to the full screen on every start, and again in onResume.
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = size.x * 95 / 100
            height = size.y
        }
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before the dialog's content is set, which is why this
        // happens at creation.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        return dialog
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initLayout(): Int {
        return  R.layout.dialog_more_information_feature
    }

    /**
     * Receives the same FeatureItem object after isChecked was set to true, once the
     * remaining-days check has passed.
     */
    interface MoreInformationInterface{
        fun onAddCart(data: FeatureItem)
    }
}

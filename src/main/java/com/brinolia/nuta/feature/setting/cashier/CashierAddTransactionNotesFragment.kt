/*
 * Settings screen for the printed sale note. It fills the outlet name, address, phone and four
 * footnotes from the shared goposOptions, and shows the company logo only when its image file
 * exists. Two switches share one stored integer, IsSaleNote: 0 when notes are off, 1 when notes
 * are on with the photo switch off, and 2 when both are on. Each switch change writes the new
 * value into goposOptions and saves it at once, so leaving the screen needs no extra save; destroy
 * does nothing.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File

class CashierAddTransactionNotesFragment :
    BaseFragment(),
    InterfaceBackHandling {
    override fun initLayout(): Int = R.layout.fragment_cashier_add_transaction_notes

    override fun initInjection(activity: BaseActivity) {
    }

    override fun backPress() = true

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierAddTransactionNote).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    activity?.onBackPressed()
                }
            },
        )
        with(goposOptions) {
            requireView().findViewById<TextView>(R.id.tvOutletName).text = CompanyName
            requireView().findViewById<TextView>(R.id.tvAddress).text = CompanyAddress
            requireView().findViewById<TextView>(R.id.tvPhone).text = CompanyPhone
            requireView().findViewById<TextView>(R.id.footnotesatu).text = FootNoteSatu
            requireView().findViewById<TextView>(R.id.footnotedua).text = FootNoteDua
            requireView().findViewById<TextView>(R.id.footnotetiga).text = FootNoteTiga
            requireView().findViewById<TextView>(R.id.footnoteempat).text = FootNoteEmpat
            // IsSaleNote 1 or 2 checks the note switch, only 2 checks the photo switch, and the
            // llUseImageNote row shows whenever notes are on.
            requireView().findViewById<SwitchCompat>(R.id.swTransactionNote).isChecked = IsSaleNote != 0
            requireView().findViewById<SwitchCompat>(R.id.swValueSaleNotePhoto).isChecked = IsSaleNote == 2
            requireView().findViewById<LinearLayout>(R.id.llUseImageNote).visibleIf(IsSaleNote != 0)

            val logoImg = CompanyLogoLink

            // The pictures directory and CompanyLogoLink are joined by plain concatenation with no
            // separator added; Android Q and later use the app-specific pictures directory, older
            // versions the public one.
            val path =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + logoImg
                } else {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() + logoImg
                }

            // Only an existing regular file shows ivProfile; a missing path or a directory shows
            // the llNoImage placeholder instead.
            if (File(path).exists() && File(path).isFile) {
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.visible()
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.let {
                    // A signature built from the current time gives every load a new cache key, so
                    // Glide rereads a logo replaced at the same path.
                    Glide.with(requireContext())
                        .load(path)
                        .apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis().toString())))
                        .into(it)
                }
                requireView().findViewById<LinearLayout>(R.id.llNoImage).gone()
            } else {
                requireView().findViewById<LinearLayout>(R.id.llNoImage).visible()
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.gone()
            }
            // The listeners are attached after the switches are filled, so the initial state
            // causes no save. Turning notes on reuses the photo switch's state: photo on gives 2,
            // photo off gives 1. Turning notes off stores 0 and leaves the photo switch as it is,
            // so switching notes off then on with the photo switch checked stores 0, then 2.
            requireView().findViewById<SwitchCompat>(R.id.swTransactionNote).setOnCheckedChangeListener { _, isChecked ->
                goposOptions.IsSaleNote =
                    if (!isChecked) {
                        0
                    } else if (requireView().findViewById<SwitchCompat>(R.id.swValueSaleNotePhoto).isChecked) {
                        2
                    } else {
                        1
                    }
                goposOptions.Save(requireContext())
                requireView().findViewById<LinearLayout>(R.id.llUseImageNote).visibleIf(isChecked)
            }
            // Each toggle of the photo switch stores 2 when checked and 1 when unchecked, then
            // saves the options at once.
            requireView().findViewById<SwitchCompat>(R.id.swValueSaleNotePhoto).setOnCheckedChangeListener { _, isChecked ->
                goposOptions.IsSaleNote = if (isChecked) 2 else 1
                goposOptions.Save(requireContext())
            }
        }
    }

    override fun destroy() {
    }
}

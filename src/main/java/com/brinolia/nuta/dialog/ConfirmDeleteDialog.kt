/*
 * Shows a confirmation dialog for deleting all customers or all products, picked by the
 * ConfirmDeleteType passed in with an item count and a callback. initProperties dispatches to
 * initCustomer or initProduct. Each one fills the texts from size, watches the confirmation field
 * and wires the buttons. Delete is enabled only while the typed text matches the confirmation
 * label exactly. Pressing it adds an AccessPermission record carrying the logged-in user and the
 * typed reason, and only if that succeeds runs the callback and closes. onStart and onResume size
 * the window to a fraction of the screen width.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.utils.LoginHelper

/**
 * size is inserted as the count in the title and confirmation texts; callback runs only after the
 * AccessPermission record is added, as the dialog itself deletes nothing.
 */
class ConfirmDeleteDialog(
    val size: Int,
    val confirmDeleteType: ConfirmDeleteType,
    val callback: () -> Unit
) : BaseDialogFragment() {

    /**
     * Cached window width in pixels; zero means not yet measured, so onStart computes it once and
     * later starts reuse it.
     */
    var width: Int = 0
    var height: Int = 0
    /**
     * Read once when the dialog object is built; its Username becomes GivenByUsername on the
     * record.
     */
    private val UserLogin = LoginHelper.getInstance().getUser()

    override fun initProperties(view: View) {
        // Exhaustive over both ConfirmDeleteType values, so a new value needs a branch here.
        when (confirmDeleteType) {
            ConfirmDeleteType.Customer -> initCustomer()
            ConfirmDeleteType.Product -> initProduct()
        }
    }

    override fun initInjection(activity: BaseActivity) {
    }

    override fun initLayout(): Int {
        return R.layout.dialog_confirm_delete
    }

    override fun destroy() {
    }

    private fun initCustomer() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.hapus_semua_pelanggan)
        requireView().findViewById<TextView>(R.id.tvDescDelete).text =
            getString(R.string.anda_akan_menghapus_150_pelanggan_semua_pelanggan, size.toString())
        requireView().findViewById<TextView>(R.id.tvConfirmDelete).text = getString(R.string.hapus_150_pelanggan, size.toString())
        requireView().findViewById<TextInputEditText>(R.id.etConfirmDelete).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The whole typed text must equal the label shown in tvConfirmDelete, case and
                // spaces included; any other text disables the button and greys its text again.
                if (s.toString() == requireView().findViewById<TextView>(R.id.tvConfirmDelete).text.toString()) {
                    requireView().findViewById<Button>(R.id.btnDelete).isEnabled = true
                    requireView().findViewById<Button>(R.id.btnDelete).setTextColor(Color.WHITE)
                } else {
                    requireView().findViewById<Button>(R.id.btnDelete).isEnabled = false
                    requireView().findViewById<Button>(R.id.btnDelete).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gray_dark
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener { dialog?.dismiss() }
        requireView().findViewById<Button>(R.id.btnDelete).setOnClickListener { _ ->
            runCatching {
                AccessPermission().also {
                    it.AccessCode = ALLOW_HAPUS_SEMUA_PELANGGAN
                    it.AccessName = HAPUS_SEMUA_PELANGGAN
                    it.ReferenceTable = "MasterCustomer"
                    it.GivenByUsername = UserLogin.Username
                    // Read at click time, so the reason is whatever etReasonDelete holds then,
                    // possibly empty.
                    it.Reason = requireView().findViewById<TextInputEditText>(R.id.etReasonDelete).text.toString()
                    it.ReferenceID = 0
                    it.ReferenceDeviceNo = 0
                }.addItem(context)
            }.onSuccess {
                callback()
                dialog?.dismiss()
            }
        }
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog?.dismiss() }
    }

    /**
     * Mirrors initCustomer with product strings and the menu code, name and MasterItem table;
     * nothing is shared, so both flows must be changed in step.
     */
    private fun initProduct() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.hapus_semua_produk)
        requireView().findViewById<TextView>(R.id.tvDescDelete).text =
            getString(R.string.anda_akan_menghapus_150_produk_semua_produk, size.toString())
        requireView().findViewById<TextView>(R.id.tvConfirmDelete).text = getString(R.string.hapus_150_produk, size.toString())
        requireView().findViewById<TextInputEditText>(R.id.etConfirmDelete).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() == requireView().findViewById<TextView>(R.id.tvConfirmDelete).text.toString()) {
                    requireView().findViewById<Button>(R.id.btnDelete).isEnabled = true
                    requireView().findViewById<Button>(R.id.btnDelete).setTextColor(Color.WHITE)
                } else {
                    requireView().findViewById<Button>(R.id.btnDelete).isEnabled = false
                    requireView().findViewById<Button>(R.id.btnDelete).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gray_dark
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener { dialog?.dismiss() }
        requireView().findViewById<Button>(R.id.btnDelete).setOnClickListener { _ ->
            runCatching {
                AccessPermission().also {
                    it.AccessCode = ALLOW_HAPUS_SEMUA_MENU
                    it.AccessName = HAPUS_SEMUA_MENU
                    it.ReferenceTable = "MasterItem"
                    it.GivenByUsername = UserLogin.Username
                    it.Reason = requireView().findViewById<TextInputEditText>(R.id.etReasonDelete).text.toString()
                    it.ReferenceID = 0
                    it.ReferenceDeviceNo = 0
                }.addItem(context)
            }.onSuccess {
                callback()
                dialog?.dismiss()
            }
        }
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog?.dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Measured only on the first start of this instance; later starts, even after a resize,
        // keep that width.
        if (width == 0 || height == 0) {
            val display: Display = requireActivity().windowManager.defaultDisplay
            val size = Point()

            display.getSize(size)

            // Example: a 1080 px wide screen gives 1080 * 65 / 100 = 702 px on a tablet and 972 px
            // otherwise.
            width = if (isTablet()) {
                size.x * 65 / 100
            } else {
                size.x * 90 / 100
            }

            height = size.y
        }

        // Only the width is fixed; the height wraps the content.
        requireDialog().window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the dialog's content is set, so it is done right after
        // creation.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This call replaces the white ColorDrawable set just above, so the rounded drawable is
        // what shows.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.background_squared_rounded)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the cached width on resume.
        requireDialog().window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Access codes paired with the names stored next to them in AccessPermission; the customer
     * flow uses the SEMUA_PELANGGAN pair and the product flow the SEMUA_MENU pair.
     */
    companion object {
        const val ALLOW_HAPUS_ITEM_STOK = "AllowHapusItemStok"
        const val ALLOW_HAPUS_ITEM_PEMBELIAN = "AllowHapusItemPembelian"
        const val ALLOW_HAPUS_SEMUA_PELANGGAN = "AllowHapusSemuaPelanggan"
        const val ALLOW_HAPUS_SEMUA_MENU = "AllowHapusSemuaMenu"
        const val ALLOW_HAPUS_MENU = "AllowHapusMenu"

        const val HAPUS_SEMUA_MENU = "Hapus Semua Menu"
        const val HAPUS_SEMUA_PELANGGAN = "Hapus Semua Pelanggan"
        const val HAPUS_ITEM_STOK = "Hapus Item Stok"
        const val HAPUS_ITEM_PEMBELIAN = "Hapus Item Pembelian"
        const val HAPUS_MENU = "Hapus Menu"
    }
}

package com.brinolia.nuta.feature.settingphone

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * Phone editor of the receipt header: outlet name, address, phone and logo. Save hands the values
 * to the callback set with setOnSave (the home screen stores them in the options); a null path
 * means the logo is removed. The logo picked in the gallery comes back through shouldHandle,
 * which the activity calls with every activity result.
 */
class LayoutNotaFragment : BaseFragment() {

    interface Interface {
        fun onSave(name: String?, address: String?, no_hp: String?, path: String?)
    }

    companion object {
        const val REQUEST_LOGO = 4512
    }

    private var onSaveInterface: Interface? = null
    private var logoPath: String? = null

    fun setOnSave(callback: Interface) {
        onSaveInterface = callback
    }

    override fun initLayout(): Int = R.layout.fragment_layout_nota

    override fun initInjection(activity: BaseActivity) {}

    override fun initProperties(view: View) {
        val options = getGoposOptions()
        view.findViewById<EditText>(R.id.etNamaOutlet).setText(options.CompanyName)
        view.findViewById<EditText>(R.id.etAlamat).setText(options.CompanyAddress)
        view.findViewById<EditText>(R.id.etNoHp).setText(options.CompanyPhone)
        logoPath = options.CompanyLogoLink.ifEmpty { null }
        view.findViewById<ImageView>(R.id.ivLogo).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            requireActivity().startActivityForResult(pick, REQUEST_LOGO)
        }
        view.findViewById<Button>(R.id.btnHapusLogo).setOnClickListener {
            logoPath = null
            view.findViewById<ImageView>(R.id.ivLogo).setImageDrawable(null)
        }
        view.findViewById<Button>(R.id.btnSimpan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                onSaveInterface?.onSave(
                    view.findViewById<EditText>(R.id.etNamaOutlet).text.toString(),
                    view.findViewById<EditText>(R.id.etAlamat).text.toString(),
                    view.findViewById<EditText>(R.id.etNoHp).text.toString(),
                    logoPath
                )
            }
        })
    }

    /**
     * Takes only the result of its own logo request; every other result is left alone.
     */
    fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_LOGO || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        logoPath = uri.toString()
        view?.findViewById<ImageView>(R.id.ivLogo)?.setImageURI(uri)
    }

    override fun destroy() {}
}

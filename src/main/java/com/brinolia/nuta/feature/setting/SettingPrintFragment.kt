package com.brinolia.nuta.feature.setting

import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.utils.ProgressDialogUtil
import javax.inject.Inject
import kotlinx.coroutines.Job

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {
    @Inject
    lateinit var rxBus : RxBus

    /**
     * Both are lateinit, so reading either before assignment throws instead of yielding null.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: AdapterSettingPrinter
    var position = 0
    private var loader: ProgressDialogUtil? = null
    private var barUsingTSPL = false
    private var kitchenUsingTSPL = false
    private var barBTPaperSize = 0
    private var kitchenBTPaperSize = 0
    private var checkedBarRadioButton: RadioButton? = null
    private var checkedKitchenRadioButton: RadioButton? = null

    var TIMEOUT: Long = 15000

    private var tsplTestPrintJob: Job? = null
    private var tsplTestTimeoutJob: Job? = null
    private var tsplMessage = ""

    /**
     * Both lists start empty, so iterating them before they are filled does nothing rather than
     * failing.
     */
    private var rbKitchenList: List<RadioButton> = emptyList()
    private var rbBarList: List<RadioButton> = emptyList()


    override fun initInjection(activity: BaseActivity) {
        // With a null activityComponent the call is skipped, rxBus stays unset, and any later read
        // of it throws UninitializedPropertyAccessException.
        activityComponent?.inject(this)
    }

}

package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.LabelDto
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.printer.StickerLabelUtils
import com.brinolia.nuta.model.EventModel.EventPrintBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.PrintExecutionUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tspl.HPRTPrinterHelper

class CashierPresenter(
    private val context: Context,
    internal val rxBus: RxBus
) : BasePresenter<CashierInterface>() , PrinterExecution.PrinterExecutionInterface {

    internal var isReceipt = false
    internal var tsplMessage: String = ""
    internal var tsplTimeoutJob: Job? = null
    private var TIMEOUT = 0L
    internal var tsplLabelDto: ArrayList<LabelDto>? = null
    internal var lastSaleNumber: String = ""
    lateinit var finalBytes: ByteArray
    private lateinit var result: EpsonResult
    private var currentIndexPrintCashier = 0
    private var tsplPrintJob: Job? = null

    /**
     * The Epson cashier builders are printed one at a time. Each finished print advances the index
     * and starts the next until the list is exhausted.
     */
    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String) {
        currentIndexPrintCashier++
        if(currentIndexPrintCashier <listEpsonBuilderCashier.size){
            printCashierEpson(tipekoneksi,macAddress)
        }
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {
        getMvpView()?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir,  macAddress)
    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
        getMvpView()?.discoverBluetoothPrinter(printBytes, macAddress, isAsync)
    }

    private fun executePrintBT(
        macAddress: String,
        data: MutableList<ByteArray>,
        printFrom: Int,
        printerInfoDto: PrinterInfoDto
    ){
        Log.d(TAG, "executePrintBT: execute print begin")
        // The pages are merged into one byte array and stored in finalBytes, so the failure
        // handlers resend exactly what was attempted.
        finalBytes = PrintExecutionUtils.generateMergedBytes(ArrayList(data))
        // A Ref is used so that setStateLoader can write the printer name for the caller to read.
        // The name is filled by the call below, before it is read for the job label.
        val printerType =  Ref.ObjectRef<String>()
        printerType.element = ""
        setStateLoader(printFrom,printerType,true)
        publishBTLoaderEvent(printFrom,this,true,false)
        PrintExecutionUtils.executePrintUsingBT(false,context,macAddress, finalBytes,
            {
                if (it){
                    Log.d(TAG, "runTesPrint: berhasil terkoneksi $macAddress")
                }else{
                    Log.e(TAG, "runTesPrint: gagal terkoneksi $macAddress")
                    // A failed connection from the cashier (printFrom 1) goes back to the view to
                    // rediscover a printer. Kitchen and bar failures are published as
                    // EventPrintFailed instead.
                    if(printFrom == 1) {
                        getMvpView()?.discoverBluetoothPrinter(
                            finalBytes,
                            macAddress,
                            true
                        )
                    }else{
                        Log.e(TAG, "runTesPrint: gagal terkoneksi & publish $macAddress , $printFrom")
                        rxBus.publish(
                            EventPrintFailed(
                                printFrom,
                                lastSaleNumber,
                                finalBytes,
                                macAddress
                            )
                        )
                    }
                    publishBTLoaderEvent(printFrom,this,false,false)
                    setStateLoader(printFrom,printerType,false)
                }
            },{
                if (it){
                    Log.d(TAG, "runTesPrint: berhasil cetak $macAddress")
                    publishBTLoaderEvent(printFrom,this,false,true)
                }else{
                    if(printFrom == 1) {
                        getMvpView()?.discoverBluetoothPrinter(
                            finalBytes,
                            macAddress,
                            true
                        )
                    }else{
                        // A print failure for kitchen or bar is posted through the LiveData event,
                        // not the bus as on a connection failure.
                        EventPrintBTLoader.eventFailed.postValue(Event(
                            EventPrintFailed(
                                printFrom,
                                lastSaleNumber,
                                finalBytes,
                                macAddress
                            )
                        ))
                    }

                    Log.d(TAG, "runTesPrint: gagal cetak $macAddress , $printFrom")
                    publishBTLoaderEvent(printFrom,this,false,false)
                }
                // The printing flag is cleared after every print outcome, success or failure. The
                // connection callback clears it only on failure.
                setStateLoader(printFrom,printerType,false)
            },false,printerType.element +  " $lastSaleNumber", printerInfoDto)
    }

    /**
     * ==TUJUAN==
     * *to publish eventloader kasir / dapur / bar*
     */
    private fun publishBTLoaderEvent(
        printFrom: Int,
        cashierPresenterContext: CashierPresenter,
        isPrinting: Boolean,
        isSucccess: Boolean
    ) {
        // printFrom 1 is cashier, 2 is kitchen and 3 is bar. Any other value publishes nothing.
        when (printFrom) {
            1 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintCashierBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            2 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintKitchenBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            3 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintBarBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
        }
    }

    /**
     * ==TUJUAN==
     * *to set current type printRequest on LiveData loader*
     */
   private fun setStateLoader(printFrom:Int,printerType:Ref.ObjectRef<String>,isPrinting:Boolean){
       // This uses the same printFrom codes. It sets the printer name used in the BT job label and
       // toggles that printer's printing LiveData.
       when(printFrom){
           1 -> { //Kasir
               printerType.element = "Kasir"
               ShareReceiptActivity.bluetoothCashierIsPrinting.postValue(isPrinting)
           }
           2 -> { //Dapur
               printerType.element = "Dapur"
               ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(isPrinting)
           }
           3 -> { //Bar
               printerType.element = "Bar"
               ShareReceiptActivity.bluetoothBarIsPrinting.postValue(isPrinting)
           }
       }
   }

    /**
     * Fills tsplLabelDto with the label list repeated qty times, in order. Labels A and B with qty
     * 2 give A, B, A, B. A qty of zero or less leaves the list empty.
     */
    private fun generateTsplLabelDto(saleData:Sale, qty:Int){
        val saleItemDetail = StickerLabelUtils.separateSaleItemDetail(saleData)
        val labelDTOList = StickerLabelUtils.createListLabelDTO(saleItemDetail)

        // The list is cleared and refilled in place. Nothing is added while tsplLabelDto is null.
        this.tsplLabelDto?.clear()
        for (i in 0 until  qty){
            for(label in labelDTOList){
                this.tsplLabelDto?.add(label)
            }
        }
    }

    /**
     * ==TUJUAN==
     * *to eksekusi proses print TSPL (bar,kitchen)*
     */
    private suspend fun executeTSPLPrint(
        macaddress:String,
        context:Context,
        saleData : Sale,
        fromType:String
    ){
        val job = CompletableDeferred<String>()
        val sizeSticker = Ref.IntRef()
        try{
            // The sticker width is read from the two characters after "Size-" in the address
            // string. For "AA:BB#Size-40", this gives 40. If the marker is absent, too short or
            // not numeric, the exception falls back to a 58 width.
            val size = macaddress.substringAfter("Size-").substring(0,2)
            sizeSticker.element = size.toInt()
        }catch (e:Exception){
            sizeSticker.element = 58
        }
        // A null or empty label list shows the empty dialog on the main thread and publishes no
        // loader events.
        if(tsplLabelDto == null || tsplLabelDto!!.size == 0){

            CoroutineScope(Dispatchers.Main).launch {
                showTsplEmptyDialog(context, fromType)
            }

        }else{
            tsplMessage = ""
            if (fromType=="Bar"){
                rxBus.publish(EventPrintBarBTLoader(true,false,lastSaleNumber))
            }
            else{
                rxBus.publish(EventPrintKitchenBTLoader(true,false,lastSaleNumber))
            }
            // Any earlier timeout and print job are cancelled first, so an older timer cannot
            // close the port or overwrite tsplMessage during this print.
            tsplTimeoutJob?.cancel()
            tsplPrintJob?.cancel()
            // Only the part before "#" is the device address. The rest carries printer settings
            // such as the size marker, so the timeout log gets just the address.
            tsplTimeoutJob = timeOutJob(macaddress.split("#")[0])

            tsplPrintJob = CoroutineScope(Dispatchers.IO).launch {
                //print
                runTsplPrintJob(
                    macaddress,
                    this@CashierPresenter,
                    job,
                    sizeSticker,
                    saleData,
                    context
                )

            }
            // The job is joined before the deferred is awaited. If the job is cancelled before it
            // completes the deferred, the await keeps this coroutine suspended.
            tsplPrintJob?.join()
            tsplMessage = job.await()
            Log.e("tsplMessage",tsplMessage)
            // The result is read from the message text. A message containing "Sukses" counts as
            // success, and one containing "Gagal" counts as failure. Any other text publishes no
            // loader event at all.
            if(tsplMessage.contains("Sukses")){
                if (fromType=="Bar"){
                    rxBus.publish(EventPrintBarBTLoader(false,true,lastSaleNumber))
                }
                else{
                    rxBus.publish(EventPrintKitchenBTLoader(false,true,lastSaleNumber))
                }

            }else if (tsplMessage.contains("Gagal")){
                // A message that also contains "Kertas" opens the paper error dialog on the main
                // thread, in addition to the failure events.
                if (tsplMessage.contains("Kertas")){
                    CoroutineScope(Dispatchers.Main).launch {
                        showPaperErrorDialog(context,this@CashierPresenter)
                    }
                }

                if (fromType=="Bar"){
                    rxBus.publish(EventPrintBarBTLoader(false,false,lastSaleNumber))
                    // Failure code 3 is bar and 2 is kitchen, matching printFrom. The first five
                    // characters of CreatedTime are passed, so CreatedTime must have at least five
                    // characters, or substring throws.
                    rxBus.publish(EventPrintFailed(3,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,tsplLabelDto,saleData.CreatedTime.substring(0,5)))                }
                else{
                    rxBus.publish(EventPrintKitchenBTLoader(false,false,lastSaleNumber))
                    rxBus.publish(EventPrintFailed(2,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,tsplLabelDto,saleData.CreatedTime.substring(0,5)))
                }

            }
        }

    }


    /**
     * ==TUJUAN==
     * *to create Job timeout if print failed (ukuran kertas di printer dan setting TDP tidak sama)
     */
    private fun timeOutJob(macAddress : String): Job {
        // The timer runs in its own scope with a fresh Job, so it is not cancelled with
        // tsplPrintJob. It is stopped only through tsplTimeoutJob.
        return CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d(
                "TSPLPrint",
                "runPrint: print timeout triggered on $macAddress"
            )
            // When the delay elapses, the port is closed, the failure text is set and the print
            // job is cancelled. The failure text is the paper-size mismatch message.
            HPRTPrinterHelper.PortClose()
            tsplMessage = "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"
            tsplPrintJob?.cancel()

        }
    }

    /**
     * ==TUJUAN==
     * *to publish eventloader kasir / dapur / bar*
     */
    private fun publishBTLoaderEventAlt(
        printFrom: Int,
        cashierPresenterContext: CashierPresenter,
        isPrinting: Boolean,
        isSucccess: Boolean
    ) {
        when (printFrom) {
            1 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintCashierBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            2 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintKitchenBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            3 ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintBarBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
        }
    }


}

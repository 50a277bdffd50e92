/*
 * Manages one Bluetooth RFCOMM connection to the device whose address is in macAddress, and can
 * send one byte payload straight after connecting. connect starts a coroutine timer before the
 * blocking connect; when the timer runs out it closes the socket, so a connect that hangs is cut
 * short. The timer is cancelled once connect succeeds, or once the optional write succeeds.
 * WriteData sends more bytes over a socket that is already open. closeSocket only closes the
 * socket, while reinit also clears the fields so the next connect builds a new socket. Each call
 * reports 0 for success and -1 for failure instead of throwing.
 */
package com.brinolia.nuta.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Tag used by every log call in this class.
 */
const val TAG = "Bluetooth"
class CustomPrinterSocket() {
    var bluetoothSocket: BluetoothSocket? = null
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    /**
     * Must hold the target device's address before connect is called, because connect reads it on
     * every call.
     */
    var macAddress:String = ""

    /**
     * Returns 0 when the socket is already connected or when connecting succeeds, and -1 when the
     * adapter is disabled or a step throws; a non-null byteArray raises the timeout from 4000 to
     * 10000 ms.
     */
    fun connect(byteArray: ByteArray? = null) : Int{

        val result = -1
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val device: BluetoothDevice? = bluetoothAdapter.getRemoteDevice(macAddress)
        if (bluetoothAdapter.isEnabled) {
            // A socket that is still connected is reused, and any other socket is replaced with a
            // new insecure socket.
            if (bluetoothSocket?.isConnected != true)
                bluetoothSocket = device?.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            if (!bluetoothSocket!!.isConnected) {
                var timeoutJob: Job? = null // Declare the job here
                try {
                    // The timer starts before the blocking connect, so that closing the socket
                    // from the timer makes connect throw and go to the catch block.
                    timeoutJob = if (byteArray != null) timeOutJob(10000) else timeOutJob(4000)
                    // Device discovery is cancelled first because an active scan slows down
                    // connection attempts.
                    bluetoothAdapter.cancelDiscovery()
                    bluetoothSocket!!.connect()
                    outputStream = bluetoothSocket!!.outputStream
                    inputStream = bluetoothSocket!!.inputStream
                    Log.d(TAG, "connect: ${bluetoothSocket?.remoteDevice?.address}")

                    if (byteArray != null) {
                        // The timer is cancelled only after a successful write, so a failed write
                        // returns -1 and leaves the timer to close the socket later.
                        val writer = kotlin.runCatching {
                            outputStream!!.write(byteArray)
                            timeoutJob?.cancel()
                        }
                        if (writer.isSuccess) return 0
                        else writer.exceptionOrNull().let { return -1 }
                    }
                    timeoutJob?.cancel()

                    return 0
                } catch (e: Exception) {
                    // Clears the failed socket so that the next connect creates a new one.
                    reinit()
                    timeoutJob?.cancel()
                    Log.e(TAG, "init: $e")
                    return result
                }
            } else
                return  0
        } else {
            return result
        }
    }

    // Closes the socket once the given time has passed, unless the job is cancelled first
    private fun timeOutJob(milis: Long): Job = CoroutineScope(Job() + Dispatchers.IO).launch {
        delay(milis)
        // Skips the close if the job was cancelled just as the delay ended.
        ensureActive()
        closeSocket()
        Log.d(TAG, "timeOutJob: close socket")
    }

    /**
     * Writes through the socket's own stream, not the cached outputStream; a missing socket throws
     * inside runCatching and so gives -1.
     */
    fun WriteData(byteArray: ByteArray):Int{
        val result = runCatching {
            val outputStream = bluetoothSocket!!.outputStream
            outputStream.write(byteArray)
        }

        return if (result.isSuccess) 0
        else {
            result.exceptionOrNull()?.let { Log.d(TAG, "WriteData: ${it.message}");  return -1 } ?:-1
        }
    }


    fun closeSocket(){
        // Closes the output stream only when a connect reached the stream assignment.
        if (outputStream!=null){
            bluetoothSocket?.outputStream?.close()
        }
        bluetoothSocket?.close()
    }
    /**
     * With every field cleared, the next connect creates a new socket and closeSocket does not
     * touch a stream.
     */
    fun reinit(){
        closeSocket()
        bluetoothSocket = null
        outputStream = null
        inputStream = null
    }

    private fun getPrinterStatus(){
        val request = inputStream!!.read(byteArrayOf(0x1D, 0x72, 0x01, 0x04))
        Log.d(TAG, "getPrinterStatus: $request")
    }
}

package com.brinolia.nuta.service

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState

/**
 * Callback that receives each S3 TransferState reported for an upload started by AwsImageUpload.
 */
interface AwsUploadState {

    fun uploadState(state: TransferState)
}

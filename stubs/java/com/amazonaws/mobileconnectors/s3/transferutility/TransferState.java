// Stand-in for the AWS S3 TransferUtility's TransferState (the S3 transfer library is not served),
// written for this project: the states an upload reports to its TransferListener.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING, COMPLETED, CANCELED, FAILED, UNKNOWN
}

// Stand-in for the AWS S3 TransferUtility's TransferListener (the S3 transfer library is not
// served), written for this project: the callbacks of one upload.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}

/*
 * Operations a scanner view offers: editing the reader name set, starting and stopping capture,
 * and attaching the activity and result delegate.
 */
package com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner;

import android.app.Activity;

public interface ScannerInterface {

    void closeScanner();

    void addReaderWithName(String readerName);
    void removeReaderWithName(String readerName);
    void updateReaders();

    void setActivity(Activity mainActivity);

    void setDelegate(ScanDelegate scanDelegate);
    void startCapture();
    void stopCapture();


}

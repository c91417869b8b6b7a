/*
 * Receives decoded text with its format name, and surface-change notices.
 */
package com.jalverex.keyneosoftmobileselfscanningsdkportraitmode.Scanner;

public interface ScanDelegate {


    void didScanResult(String result, String format);
    void surfaceChanged();
}

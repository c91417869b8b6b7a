/*
 * Callbacks telling whether a store database operation failed or finished successfully.
 */
package fr.valtavik.mcasino.listener;

public interface OnStoreDBOperationFinishedListener {

    public void OnStoreDBOperationFailedFinished();

    public void OnStoreDBOperationSuccessfullyFinished();

}

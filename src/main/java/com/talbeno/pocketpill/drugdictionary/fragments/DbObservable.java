/*
 * Observable side of the contract: register or remove observers, then broadcast data, a success
 * flag or progress.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

public interface DbObservable {
    public void addDBObserver(DataObserver o);
    public void updateProgress(int progress);
    public void attach(DataObserver o);
    public void detach(DataObserver o);
    public void notify(Object data);
    public void notifyDBObserver(boolean goodOrBad);
}

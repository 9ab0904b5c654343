/*
 * Callbacks an observable uses to push data, a success flag and progress.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

public interface DataObserver {
    public void update(Object data);
    public void updateDBObserver(boolean goodOrBad);
    public void updateObserverProgress(int progress);
}

/*
 * Keeps one observer list and relays each data, success-flag or progress broadcast to every
 * registered observer, in registration order.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import java.util.ArrayList;
import java.util.List;

public class DefaultDictionaryObservable implements DbObservable {

    /**
     * Shared by attach and addDBObserver, so either way of registering receives all three
     * broadcasts.
     */
    private List<DataObserver> mObservers = new ArrayList<>();

    @Override
    public void attach(DataObserver o) {
        // Null is ignored, but duplicates are not checked, so attaching twice gives two callbacks
        // per broadcast.
        if(o != null) {
            mObservers.add(o);
        }
    }

    @Override
    public void detach(DataObserver o) {
        // List.remove drops only the first matching entry.
        mObservers.remove(o);
    }

    @Override
    public void notify(Object data) {
        for(int i = 0; i < mObservers.size(); i++) {
            mObservers.get(i).update(data);
        }
    }

    @Override
    public void notifyDBObserver(boolean goodOrBad) {

        for(int i = 0; i < mObservers.size(); i++){

            mObservers.get(i).updateDBObserver(goodOrBad);

        }
    }

    @Override
    public void addDBObserver(DataObserver o) {
        if(o != null) {
            mObservers.add(o);
        }
    }

    @Override
    public void updateProgress(int progress) {

        for(int i = 0; i < mObservers.size(); i++){

            mObservers.get(i).updateObserverProgress(progress);

        }
    }
}

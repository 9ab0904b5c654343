/*
 * Holds one application-wide DbObservable, a DefaultDictionaryObservable created on the first call
 * to initInstance.
 */
package com.talbeno.pocketpill;

import com.talbeno.pocketpill.drugdictionary.fragments.DbObservable;
import com.talbeno.pocketpill.drugdictionary.fragments.DefaultDictionaryObservable;

public class ObservableHolder {
    private static DbObservable mObservable;
    /**
     * Returns null until initInstance has run, so that call must come first.
     */
    public static DbObservable getInstance() {
        return mObservable;
    }

    public static void initInstance() {
        if (mObservable == null) {
            mObservable = new DefaultDictionaryObservable();
        }
    }
}

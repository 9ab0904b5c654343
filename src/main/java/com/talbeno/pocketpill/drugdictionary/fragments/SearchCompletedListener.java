package com.talbeno.pocketpill.drugdictionary.fragments;

/**
 * Reports how many drugs and how many pages a finished search found.
 */
public interface SearchCompletedListener {
    /**
     * callback after the search is completed.
     */
    void onSearchCompleted(int totalAreaDrugs, int totalPages);

}

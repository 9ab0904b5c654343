package com.talbeno.pocketpill.drugdictionary.introduction.listeners;

/**
 * Listener is called when user clicked the View
 */
public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}

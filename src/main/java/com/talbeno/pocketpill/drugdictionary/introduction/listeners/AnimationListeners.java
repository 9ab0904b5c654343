/*
 * Groups the two single-method callbacks for an intro animation's start and end.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.listeners;

public interface AnimationListeners {

    interface AnimationEndListener {
        public void onAnimationEnd();
    }

    interface AnimationStartListener {
        public void onAnimationStart();
    }

}

// Stand-in for CleverTap 3.x's CleverTapMetaDataNotFoundException (only the androidx CleverTap 4.6+ is
// served). The stand-in CleverTapAPI never throws it.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}

// Stand-in for CleverTap 3.x's CleverTapPermissionsNotSatisfied (only the androidx CleverTap 4.6+ is
// served). The stand-in CleverTapAPI never throws it.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}

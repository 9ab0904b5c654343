// Part of the plain Account Kit stand-in (see ui/AccountKitActivity).
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}

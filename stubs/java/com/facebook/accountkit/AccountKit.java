// Plain stand-in for Facebook Account Kit (the service has been shut down; not rebuilt): answers the
// account and token that the stand-in AccountKitActivity signed in during this process.
package com.facebook.accountkit;

public class AccountKit {

    private static Account currentAccount;
    private static AccessToken currentAccessToken;

    /** Called by the stand-in AccountKitActivity when a phone number is signed in. */
    public static synchronized void signIn(Account account, AccessToken token) {
        currentAccount = account;
        currentAccessToken = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        Account account;
        synchronized (AccountKit.class) {
            account = currentAccount;
        }
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }
}

// Plain stand-in for Facebook Account Kit's sign-in screen (the service has been shut down; not
// rebuilt): takes a phone number and returns it as the signed-in account with a locally made token,
// under the extra "account_kit_log_in_result". Leaving the screen returns a cancelled result.
package com.facebook.accountkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.util.UUID;

/**
 * Signs in any non-empty number at once without an SMS code, which Account Kit sends and checks;
 * the account id is a name-based UUID of the number, so it repeats for the same number, while each
 * token is random.
 */
public class AccountKitActivity extends AppCompatActivity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    static final String RESULT = "account_kit_log_in_result";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with your phone number");
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                if (number.isEmpty()) {
                    phone.setError("Enter your phone number");
                    return;
                }
                String accountId = UUID.nameUUIDFromBytes(number.getBytes()).toString();
                AccessToken token = new AccessToken(UUID.randomUUID().toString());
                AccountKit.signIn(new Account(accountId, new PhoneNumber(number)), token);
                setResult(RESULT_OK, new Intent().putExtra(RESULT, new AccountKitLoginResult(token, false)));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(phone);
        root.addView(next);
        setContentView(root);
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT, new AccountKitLoginResult(null, true)));
    }
}

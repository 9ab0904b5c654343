// Plain stand-in for the Facebook login screen (the served Facebook SDK is not used; the service is
// not rebuilt): takes a name and an e-mail address and returns them as the signed-in profile (see
// LoginManager). The screen is built in code.
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookLoginActivity extends AppCompatActivity {

    public static final String NAME = "name";
    public static final String EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().trim().isEmpty()) {
                    name.setError("Enter your name");
                } else if (!email.getText().toString().contains("@")) {
                    email.setError("Enter your e-mail address");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(NAME, name.getText().toString())
                            .putExtra(EMAIL, email.getText().toString()));
                    finish();
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(name);
        root.addView(email);
        root.addView(login);
        setContentView(root);
    }
}

/*
 * Encrypts or decrypts the text in one input field with a key built from the password field and
 * the cipher name picked in a spinner, and writes the result back into the same field. Each
 * button's click handler reads the spinner, text and password, calls encrypt or decrypt, and shows
 * a toast on failure. Both methods first run the password through padKey, so both directions build
 * identical key bytes from the same password. Ciphertext travels as URL-safe Base64. A share
 * button sends the field's current text, and an incoming send intent fills the field on creation.
 */
package com.dallano.wordcrypt;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends AppCompatActivity {

    /**
     * Both layouts are assigned in onCreate and read by the click listeners, so they are only
     * usable after onCreate has run.
     */
    private TextInputLayout textLayout;
    private TextInputLayout passwordLayout;

    // Pads the password with spaces up to the next key length the algorithm accepts
    private String padKey(String password,String algorithm){
        int i = 0;
        String result = password;
        int len = password.length();

        // Any other cipher name leaves the password unchanged. For example, a 5-character password
        // under DES gets 3 spaces and becomes 8 long, and a 20-character one under AES gets 4 and
        // becomes 24. Lengths already at 16, 24 or 32, or above the largest size for that cipher,
        // come back unchanged.
        switch(algorithm){

            case "DES":
                if (len < 8) {
                    for (i = 0; i < 8 - len; i++) {
                        result = result.concat(" ");
                    }
                }
                break;

            case "AES":
                if (len <= 32) {
                    if (len < 16) {
                        for (i = 0; i < 16 - len; i++) {
                            result = result.concat(" ");
                        }
                    } else if (len > 16 && len < 24) {
                        for (i = 0; i < 24 - len; i++) {
                            result = result.concat(" ");
                        }
                    } else if (len > 24 && len < 32) {
                        for (i = 0; i < 32 - len; i++) {
                            result = result.concat(" ");
                        }
                    }
                }
                break;

            case "DESede":
                if (len < 16) {
                    for (i = 0; i < 16 - len; i++) {
                        result = result.concat(" ");
                    }
                } else if (len > 16 && len < 24) {
                    for (i = 0; i < 24 - len; i++) {
                        result = result.concat(" ");
                    }
                }
                break;

        }

        return result;
    }

    public String encrypt(String text, String password, String algorithm) throws Exception{

        // The padded string becomes the key, so decrypt must pad the same way for the key bytes to
        // match.
        password = padKey(password, algorithm);

        // Key bytes come from the default charset, so the key's byte length equals the padded
        // character count only when each character encodes to one byte.
        final SecretKeySpec key = new SecretKeySpec(password.getBytes(), algorithm);

        try {
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] data = cipher.doFinal(text.getBytes());

            // URL_SAFE replaces + and / with - and _, and decrypt decodes with the same flag.
            text = Base64.encodeToString(data, Base64.URL_SAFE);

        } catch (Exception e) {

            // Wrapping the cause makes the new message the cause's class name, then ": ", then its
            // message. The decrypt toast relies on that format.
            throw new Exception(e);

        }

        return text;

    }

    public String decrypt(String text, String password, String algorithm) throws Exception{

        password = padKey(password, algorithm);

        final SecretKeySpec key = new SecretKeySpec(password.getBytes(), algorithm);

        try {
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Malformed Base64 also fails here, and it is rewrapped by the same catch as cipher
            // errors.
            byte[] data = Base64.decode(text, Base64.URL_SAFE);

            data = cipher.doFinal(data);
            // The default charset is used here, matching the getBytes call in encrypt.
            text = new String(data);

        } catch (Exception e) {

            throw new Exception(e);

        }

        return text;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textLayout = findViewById(R.id.layout_text);
        passwordLayout = findViewById(R.id.layout_password);
        final Spinner algorithmSpinner = findViewById(R.id.spinner_algorithm);

        Button button = findViewById(R.id.encrypt_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner's item text is passed unchanged as the algorithm name to padKey and
                // to Cipher.getInstance.
                String algorithm = String.valueOf(algorithmSpinner.getSelectedItem());
                String text = textLayout.getEditText().getText().toString();
                String password = passwordLayout.getEditText().getText().toString();

                try {

                    text = encrypt(text, password, algorithm);
                    // On success the ciphertext replaces the input, so a later decrypt press works
                    // on it directly.
                    textLayout.getEditText().setText(text);

                }catch(Exception e){

                    e.printStackTrace();
                    String message = e.getLocalizedMessage();
                    // This message still begins with the cause's class name, because of the
                    // rewrapping in encrypt.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_encrypt) + ": "+ message, Toast.LENGTH_LONG).show();
                }
            }
        });

        button = findViewById(R.id.decrypt_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String algorithm = String.valueOf(algorithmSpinner.getSelectedItem());
                String text = textLayout.getEditText().getText().toString();
                String password = passwordLayout.getEditText().getText().toString();
                try {

                    text = decrypt(text, password, algorithm);
                    textLayout.getEditText().setText(text);

                }catch(Exception e){

                    e.printStackTrace();
                    // Splitting on ": " drops the class-name prefix: "SomeException: bad key"
                    // yields "bad key". Only the second piece is kept, so any later ": " segments
                    // are lost. A cause with no message gives one piece, and the whole string is
                    // shown.
                    String[] parts = e.getLocalizedMessage().split(": ");
                    String message;
                    if(parts.length > 1) message = parts[1];
                    else message = parts[0];
                    Toast.makeText(getApplicationContext(), getString(R.string.error_decrypt) + ": "+ message, Toast.LENGTH_LONG).show();

                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.share_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = textLayout.getEditText().getText().toString();
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                // The shared text is whatever the field holds at that moment, plain or encrypted.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();

        // Only a send intent with a text extra pre-fills the field. Any other launch leaves the
        // field as the layout defines it.
        if (Intent.ACTION_SEND.equals(action)) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                textLayout.getEditText().setText(sharedText);
            }
        }
    }
}

/*
 * Robolectric tests that drive MainActivity only through its views and then check the text field,
 * the latest toast or the next started intent. Each test calls fill or launch to build a fresh
 * activity, so no view state or selection carries over between tests. fill types the text and
 * password and selects the algorithm, and the buttons are then clicked in the order under test.
 */
package com.dallano.wordcrypt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TEXT = "Meet me at noon";

    private MainActivity launch(Intent intent) {
        // setup() runs the activity through its creation and resume lifecycle, so the views exist
        // before findViewById is called.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private EditText field(MainActivity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    // Types the text and the password and picks the algorithm, as a person would
    private MainActivity fill(String password, String algorithm) {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        field(activity, R.id.layout_text).setText(TEXT);
        field(activity, R.id.layout_password).setText(password);
        String[] algorithms = activity.getResources().getStringArray(R.array.algorithms);
        ((Spinner) activity.findViewById(R.id.spinner_algorithm)).setSelection(Arrays.asList(algorithms).indexOf(algorithm));
        return activity;
    }

    @Test
    public void encryptThenDecryptRoundTripsTheTextForEachAlgorithm() {
        for (String algorithm : new String[] {"DES", "AES", "DESede"}) {
            MainActivity activity = fill("secret", algorithm);
            EditText text = field(activity, R.id.layout_text);
            activity.findViewById(R.id.encrypt_button).performClick();
            // The algorithm name is the assertion message, so a failure shows which of the three
            // algorithms broke the round trip.
            assertNotEquals(algorithm, TEXT, text.getText().toString());
            activity.findViewById(R.id.decrypt_button).performClick();
            assertEquals(algorithm, TEXT, text.getText().toString());
        }
        // No toast after all three loops means no encrypt or decrypt step reported an error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void decryptWithTheWrongPasswordShowsErrorDecryptAndTheCause() {
        MainActivity activity = fill("secret", "AES");
        activity.findViewById(R.id.encrypt_button).performClick();
        String encrypted = field(activity, R.id.layout_text).getText().toString();
        field(activity, R.id.layout_password).setText("wrong");
        activity.findViewById(R.id.decrypt_button).performClick();
        // Calling decrypt directly with the same wrong inputs captures the exception, whose cause
        // message must be the part of the toast after the colon.
        Exception e = assertThrows(Exception.class, () -> activity.decrypt(encrypted, "wrong", "AES"));
        assertEquals(activity.getString(R.string.error_decrypt) + ": " + e.getCause().getMessage(),
                ShadowToast.getTextOfLatestToast());
        // A failed decryption leaves the ciphertext in the field.
        assertEquals(encrypted, field(activity, R.id.layout_text).getText().toString());
    }

    @Test
    public void encryptWithAnAesPasswordOver32CharactersShowsErrorEncrypt() {
        // The password has 26 letters plus 7 digits, 33 characters, one over the 32 the test name
        // gives for AES.
        MainActivity activity = fill("abcdefghijklmnopqrstuvwxyz0123456", "AES");
        activity.findViewById(R.id.encrypt_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_encrypt) + ": "));
        // The text stays unencrypted after the error.
        assertEquals(TEXT, field(activity, R.id.layout_text).getText().toString());
    }

    @Test
    public void shareFabOffersTheFieldsTextThroughTheChooser() {
        // The password is empty because sharing sends the field's text as typed.
        MainActivity activity = fill("", "DES");
        activity.findViewById(R.id.share_fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSharedByAnotherAppOpensInTheField() {
        // setPackage limits resolution to this app, so the assertion checks that MainActivity
        // itself handles plain-text sends.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.dallano.wordcrypt");
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        // Without EXTRA_TEXT the field opens empty.
        assertEquals("", field(launch(send), R.id.layout_text).getText().toString());
        send.putExtra(Intent.EXTRA_TEXT, TEXT);
        assertEquals(TEXT, field(launch(send), R.id.layout_text).getText().toString());
    }
}

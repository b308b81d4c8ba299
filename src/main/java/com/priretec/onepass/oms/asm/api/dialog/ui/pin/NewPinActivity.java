/*
 * Collects a numeric PIN and answers the ASM's result receiver exactly once. onCreate builds the
 * views and reads the receiver, title and wrong-attempt count from the intent. The OK button, the
 * cancel button and Back all go through answer(), which sends only the first result and then
 * finishes. sendResult is static so that NewPinCustomView's cancel callback can send a cancel in
 * the same format without this screen.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.asm.command.Request;

/**
 * The ASM's PIN screen: shows the title, takes a numeric PIN of the configured length and answers
 * the ASM's result receiver with resultCode 0 and the PIN, or 1 when cancelled. With
 * showErrorMsgType 1 it shows the wrong-PIN count it was given.
 */
public class NewPinActivity extends Activity {
    /**
     * Values placed under "resultCode" in the data bundle.
     */
    static final int RESULT_OK_PIN = 0;
    static final int RESULT_CANCEL = 1;

    private ResultReceiver receiver;
    /**
     * Set by the first answer, so any later click or Back only finishes the screen again.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null, in which case every answer sends nothing and only finishes.
        receiver = getIntent().getParcelableExtra("receiver");
        // The length is both the input limit and the exact length OK accepts. With 6, "12345" is
        // ignored and "123456" is sent.
        int pinLength = OMSPinDesign.getInstance().getPinMaxLength();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        layout.addView(title);
        // Read under the key Request.decode gives. If the key is absent the count is 0 and no
        // count line is shown.
        int wrongCount = getIntent().getIntExtra(Request.decode(""), 0);
        if (wrongCount > 0) {
            TextView count = new TextView(this);
            // Shown as the wrong count over the allowed verify count, e.g. "2 / 5".
            count.setText(wrongCount + " / " + OMSPinDesign.getInstance().getVerifyCount());
            layout.addView(count);
        }
        EditText pin = new EditText(this);
        // Digits only, masked as a password.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(pinLength)});
        layout.addView(pin);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String value = pin.getText().toString();
            // A PIN that is too short is ignored silently: nothing is sent and the screen stays
            // open.
            if (value.length() == pinLength) {
                answer(RESULT_OK_PIN, value.getBytes());
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> answer(RESULT_CANCEL, null));
        layout.addView(cancel);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel.
        answer(RESULT_CANCEL, null);
    }

    private void answer(int resultCode, byte[] pin) {
        if (!answered) {
            answered = true;
            sendResult(receiver, resultCode, pin);
        }
        // Runs even when an answer was already sent.
        finish();
    }

    /** Sends {resultCode, PIN} to the ASM's result receiver as its dialog result. */
    static void sendResult(ResultReceiver receiver, int resultCode, byte[] pin) {
        if (receiver == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("resultCode", resultCode);
        if (pin != null) {
            // Only an OK answer carries the PIN, so a cancel has just the result code.
            data.putByteArray(Request.decode(""), pin);
        }
        Bundle result = new Bundle();
        result.putBundle("data", data);
        // The result sits under "data" and is sent with the dialog-result code.
        receiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
    }
}

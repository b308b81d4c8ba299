/*
 * Shows text decoded from the launching intent and reports the user's choice through a
 * ResultReceiver. onCreate reads the receiver and a request value from extras, wires two buttons
 * to onClick, and builds the text with readPayload. readPayload base64url-decodes either a single
 * string extra or an array of parts, then URL-decodes the result with a charset extra. If no text
 * results, error 206069 is sent at once. Otherwise one button sends 101200 and any other clicked
 * view sends 209003. Every result goes out with RESULT_OK and then the activity finishes.
 */
package com.priretec.onepass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;

import java.net.URLDecoder;

public class OPPlainViewActivity extends Activity implements View.OnClickListener
{
    private static final String LOG_TAG = "";
    private ResultReceiver resultReceiver = null;
    /**
     * Request value read from an int extra in onCreate; 0 when the extra is missing.
     */
    private int resultCode = 0;

    private String readPayload()
    {
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
        Intent intent = getIntent();
        String payload = intent.getStringExtra("");
        String[] payloadParts = intent.getStringArrayExtra("");
        String charsetName = intent.getStringExtra(DiscoveryProcessor.decodeString(""));
        String plainData;
        // A single payload string takes priority; the array is used only when it is absent, and
        // null is returned when both are absent or decoding throws.
        if(payload != null)
        {
            byte[] base64DecodeData = Base64URLHelper.decodeUrlString(payload);

            // Any exception while decoding or building the string yields null rather than partial
            // text.
            try
            {
                plainData = decodeUrlPayload(new String(base64DecodeData, ""), charsetName);
            }
            catch(Exception e)
            {
                OnePassLogger.e(LOG_TAG, RpContext.decodeXorString(""), new StringBuilder(DiscoveryProcessor.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(LOG_TAG, RpContext.decodeXorString(""), DiscoveryProcessor.decodeString(""));
                return null;
            }
        }
        else if(payloadParts != null)
        {
            plainData = "";
            int count = 0;
            try
            {
                // Each part is decoded separately and followed by a separator, so parts [A, B]
                // give A+sep+B+sep, and URL decoding is applied once to the joined text.
                while(count < payloadParts.length)
                {
                    byte[] base64DecodeData = Base64URLHelper.decodeUrlString(payloadParts[count]);
                    plainData = new StringBuilder(plainData).append(new String(base64DecodeData, "")).append(RpContext.decodeXorString("")).toString();

                    count++;
                }

                plainData = decodeUrlPayload(plainData, charsetName);
            }
            catch(Exception e)
            {
                OnePassLogger.e(LOG_TAG, DiscoveryProcessor.decodeString(""), new StringBuilder(RpContext.decodeXorString("")).append(e.getMessage()).toString());
                OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
                return null;
            }
        }
        else
        {
            OnePassLogger.w(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
            return null;
        }
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));

        return plainData;
    }

    /**
     * URL-decodes with the given charset, splits on one separator and appends another after each
     * piece. On an exception it logs the message, charset and input and returns what was built so
     * far. That is the empty string when URL decoding itself fails, which onCreate then reports as
     * error 206069.
     */
    private String decodeUrlPayload(String encodedData, String charsetName)
    {
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
        String plainData = "";
        try
        {
            String[] array = URLDecoder.decode(encodedData, charsetName).split(DiscoveryProcessor.decodeString(""));
            for(String item : array)
                plainData = new StringBuilder(plainData).append(item).append(RpContext.decodeXorString("")).toString();
        }
        catch(Exception e)
        {
            OnePassLogger.e(LOG_TAG, DiscoveryProcessor.decodeString(""), new StringBuilder(RpContext.decodeXorString("")).append(e.getMessage()).toString());
            OnePassLogger.e(LOG_TAG, DiscoveryProcessor.decodeString(""), new StringBuilder(RpContext.decodeXorString("")).append(charsetName).toString());
            OnePassLogger.e(LOG_TAG, DiscoveryProcessor.decodeString(""), new StringBuilder(RpContext.decodeXorString("")).append(encodedData).toString());
        }
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
        return plainData;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        OnePassLogger.i(LOG_TAG, DiscoveryProcessor.decodeString(""), new StringBuilder(RpContext.decodeXorString("")).append(id).toString());

        // Only the view whose id matches this looked-up resource counts as the positive answer,
        // 101200; any other view wired to this listener sends 209003.
        if(id == RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""), this))
            sendResult(101200, DiscoveryProcessor.decodeString(""));
        else
            sendResult(209003, RpContext.decodeXorString(""));
    }

    private void sendResult(int resultCode, String resultMessage)
    {
        OnePassLogger.d(LOG_TAG, RpContext.decodeXorString(""), DiscoveryProcessor.decodeString(""));
        OnePassLogger.i(LOG_TAG, RpContext.decodeXorString(""), new StringBuilder(DiscoveryProcessor.decodeString("")).append(resultCode).toString());
        OnePassLogger.i(LOG_TAG, RpContext.decodeXorString(""), new StringBuilder(DiscoveryProcessor.decodeString("")).append(resultMessage).toString());
        Bundle extras = new Bundle();
        extras.putInt("", resultCode);
        extras.putString(RpContext.decodeXorString(""), resultMessage);

        Message msg = new Message();
        msg.setData(extras);
        msg.what = this.resultCode;
        // RESULT_OK is sent for every outcome, so the receiver has to read the code from the
        // bundle to tell success from error.
        resultReceiver.send(Activity.RESULT_OK, extras);

        // The activity closes after every result, including the early error sent from onCreate.
        finish();
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(LOG_TAG, DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""));
        setContentView(RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""), this));

        resultCode = getIntent().getIntExtra(DiscoveryProcessor.decodeString(""), 0);
        // The receiver is read before the payload because the error path below sends through it.
        resultReceiver = getIntent().getParcelableExtra(RpContext.decodeXorString(""));
        TextView plainTextView = (TextView)findViewById(RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""), this));
        plainTextView.setMovementMethod(new ScrollingMovementMethod());

        Button button = (Button)findViewById(RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""), this));
        button.setOnClickListener(this);

        button = (Button)findViewById(RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), RpContext.decodeXorString(""), this));
        button.setOnClickListener(this);

        String plainData = readPayload();

        // Empty text also counts as failure, which covers decodeUrlPayload returning an empty
        // string after its own exception.
        if(plainData == null || plainData.isEmpty())
        {
            int errCode = 206069;
            sendResult(errCode, DiscoveryProcessor.decodeString(""));
            OnePassLogger.d(LOG_TAG, RpContext.decodeXorString(""), DiscoveryProcessor.decodeString(""));
            // Returning here skips setText; sendResult has already called finish.
            return;
        }

        plainTextView.setText(plainData);
        OnePassLogger.d(LOG_TAG, RpContext.decodeXorString(""), DiscoveryProcessor.decodeString(""));
    }

    /**
     * Back is ignored, so the screen is left through a button and the result it sends.
     */
    @Override
    public void onBackPressed()
    {
        // Do nothing
    }
}

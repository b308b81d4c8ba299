/*
 * Shows the authenticator combinations from UAFProcessor.getSelected() as numbered, checkable
 * groups, and answers the ResultReceiver from the launching intent at most once. Group headers are
 * the 1-based positions of the combinations, so answerChecked turns a checked header back into an
 * index into choices. OK sends RESULT_OK with the AAIDs of every checked combination, while Cancel
 * or Back sends RESULT_CANCELED with errorCode 3. Both paths go through answer, which then
 * finishes the activity.
 */
package com.priretec.onepass.fido.client.asm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The authenticator choice screen of the FIDO client: one checkable group per accepted
 * authenticator combination (AsmListAdapter). OK answers AsmListContext's receiver with the AAIDs
 * of the checked groups; cancelling answers with the UAF "user cancelled" error (3).
 */
public class AsmListActivity extends Activity {
    /**
     * These are static, so they hold the values of the most recently created screen and outlive
     * the activity instance.
     */
    public static int uiheaders;
    public static ExpandableListView expListView;

    private ResultReceiver receiver;
    private AuthenticatorInfo[][] choices;
    /**
     * The first answer sets this, so the receiver gets one result even if OK and Back both fire
     * before finish takes effect.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(RpContext.decode(""));
        choices = UAFProcessor.getSelected();
        // With no selection the screen shows an empty list, and OK then sends nothing.
        if (choices == null) {
            choices = new AuthenticatorInfo[0][];
        }
        ArrayList<String> headers = new ArrayList<>();
        HashMap<String, AuthenticatorInfo[]> children = new HashMap<>();
        for (int i = 0; i < choices.length; i++) {
            // Header "1" names choices[0], "2" names choices[1], and so on; answerChecked reverses
            // this mapping.
            String header = String.valueOf(i + 1);
            headers.add(header);
            children.put(header, choices[i]);
        }
        uiheaders = headers.size();
        // The checked set lives statically in the adapter, so it is cleared here to drop ticks
        // left by an earlier screen.
        AsmListAdapter.checkGroups.clear();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        expListView = new ExpandableListView(this);
        expListView.setAdapter(new AsmListAdapter(this, headers, children));
        // Height 0 with weight 1 lets the list take all the space left over by the two buttons
        // below it.
        layout.addView(expListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> answerChecked());
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> answerCancel());
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answerCancel();
    }

    private void answerChecked() {
        ArrayList<String> aaids = new ArrayList<>();
        for (String group : AsmListAdapter.getCheckedGroups()) {
            // Header "3" gives index 2; the bounds and null checks skip headers that do not map to
            // a current combination.
            int index = Integer.parseInt(group) - 1;
            if (index >= 0 && index < choices.length && choices[index] != null) {
                for (AuthenticatorInfo info : choices[index]) {
                    aaids.add(info.getAaid());
                }
            }
        }
        // With nothing checked, the screen stays open and no result is sent.
        if (aaids.isEmpty()) {
            return;
        }
        Bundle result = new Bundle();
        result.putStringArrayList(MetadataTOCJwt.decode(""), aaids);
        answer(RESULT_OK, result);
    }

    private void answerCancel() {
        Bundle result = new Bundle();
        result.putInt("errorCode", 3);
        answer(RESULT_CANCELED, result);
    }

    private void answer(int resultCode, Bundle result) {
        // finish still runs when a result was already sent or when no receiver was given.
        if (!answered && receiver != null) {
            answered = true;
            receiver.send(resultCode, result);
        }
        finish();
    }
}

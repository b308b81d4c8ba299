/*
 * Passes rich content that an input method commits, such as an image URI, to the owning edit text
 * as a clip before the wrapped connection gets it. commitContent takes the InputContentInfo back
 * out of two PatternMatcher layers and asks for read permission when flag bit 1 is set. It then
 * builds a ClipData from the content URI and passes it through a builder to ViewCompat.l. The
 * commit goes on to the wrapped connection only when that call returns something other than null.
 */
package app.content;

import app.settings.PatternMatcher;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;
import androidx.core.view.c_2;
import androidx.core.view.d_2;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final DbOpenHelperFactory handler;

    public ContentInputConnection(InputConnection inputConnection, DbOpenHelperFactory handler) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot later swap its target
        // connection.
        super(inputConnection, false);
        this.handler = handler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        PatternMatcher contentInfo = null;
        if (inputContentInfo != null) {
            contentInfo = new PatternMatcher(5, new PatternMatcher(4, inputContentInfo));
        }
        DbOpenHelperFactory dbOpenHelper = this.handler;
        Bundle extras;
        // Bit 1 asks for temporary read access to the content URI, and that access must be granted
        // before the URI goes into the clip. If the request fails, the commit goes to the wrapped
        // connection unchanged.
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((PatternMatcher) contentInfo.payload).payload).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((PatternMatcher) contentInfo.payload).payload;
            // The caller's bundle is copied rather than changed, so adding the info extra leaves
            // it untouched; a null bundle becomes an empty one.
            extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            extras = bundle;
        }
        PatternMatcher patternMatcher = (PatternMatcher) contentInfo.payload;
        ClipData clipData = new ClipData(((InputContentInfo) patternMatcher.payload).getDescription(), new ClipData.Item(((InputContentInfo) patternMatcher.payload).getContentUri()));
        c_2 builder;
        // From API 31 one builder type is used. Below that, a d_2 gets the same clip and 2 stored
        // in its fields b and c, so both paths give the same values to the calls that follow.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PatternMatcher(clipData, 2);
        } else {
            d_2 compatBuilder = new d_2();
            builder = compatBuilder;
            compatBuilder.b = clipData;
            compatBuilder.c = 2;
        }
        builder.i(((InputContentInfo) patternMatcher.payload).getLinkUri());
        builder.h(extras);
        // A null result from ViewCompat.l ends the call with true; otherwise the original,
        // unchanged arguments go to the wrapped connection.
        return ViewCompat.l((AppCompatEditText) dbOpenHelper.owner, builder.c()) == null || super.commitContent(inputContentInfo, i, bundle);
    }
}

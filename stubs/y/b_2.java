// Stand-in for androidx's ResourcesCompat.FontCallback under its shortened name:
// h(typeface) = onFontRetrieved.
package y;

import android.graphics.Typeface;

public abstract class b_2 {
    public abstract void h(Typeface typeface);
}

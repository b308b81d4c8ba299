/*
 * Holds one list row's title, subtitle and checkbox views for reuse.
 */
package app.scan.ui;

import android.widget.CheckBox;
import android.widget.TextView;

public final class AppViewHolder {
    public TextView title;
    public TextView subtitle;
    public CheckBox checkBox;
}

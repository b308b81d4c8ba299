package app.scan.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of map rows (one detected app each) for the scan dialogs: each row shows its values;
 * the row's position is its view's tag.
 */
public final class MapListAdapter extends BaseAdapter {
    public final ArrayList<Map> items;

    public MapListAdapter(ArrayList<Map> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(String.valueOf(getItem(position).values()));
        view.setTag(position);
        return view;
    }
}

/*
 * Backs a list view with the fragment's installedApps list, where each entry is a map holding a
 * package name, a subtitle string and a selection flag. getCount, getItem and getView all read
 * fragment.installedApps at call time, so the adapter keeps no copy and shows whatever the
 * fragment currently holds. A null list counts as empty. Each row is inflated once, and its title,
 * subtitle and checkbox are cached in an AppViewHolder stored as the view's tag, which recycled
 * rows reuse. Toggling a row's checkbox writes back into that same map through a
 * CheckChangeListener in mode 0.
 */
package app.scan.ui;

import app.settings.AppUtils;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import resources.ResourceUtils;
import common.MessageText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppListAdapter extends BaseAdapter {
    /**
     * Looked up from the application context's system services in the constructor and reused for
     * every newly inflated row.
     */
    public final LayoutInflater inflater;
    public final MalwareListFragment fragment;

    /**
     * The fragment must already be attached, because the inflater is fetched through
     * getActivity(). A null service result throws I2.h rather than leaving the field unset.
     */
    public AppListAdapter(MalwareListFragment malwareListFragment) {
        this.fragment = malwareListFragment;
        Context activity = malwareListFragment.getActivity();
        V2.h.b(activity, MessageText.decodeText(""));
        Object systemService = activity.getApplicationContext().getSystemService(AppUtils.decodeXorC(""));
        if (systemService == null) {
            throw new I2.h(MessageText.decodeText(""), 0);
        }
        this.inflater = (LayoutInflater) systemService;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // Read on every call rather than cached, so after the fragment fills or replaces
        // installedApps, a notifyDataSetChanged is enough to refresh the count.
        ArrayList arrayList = this.fragment.installedApps;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        ArrayList arrayList = this.fragment.installedApps;
        // With no list, a fresh empty map is returned instead of null. Callers can read from it,
        // but anything written into it is not kept anywhere.
        if (arrayList == null) {
            return new LinkedHashMap();
        }
        Object obj = arrayList.get(i);
        V2.h.b(obj, AppUtils.decodeXorC(""));
        return obj;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // The row position doubles as the id, so an id names a slot in the list, not a particular
        // app.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AppViewHolder appViewHolder;
        V2.h.g(viewGroup, MessageText.decodeText(""));
        // On a row's first use, the layout is inflated and its three child views are looked up
        // once. They are kept in a holder tagged on the view, so scrolling does not repeat the
        // findViewById calls.
        if (view == null) {
            Context context = this.fragment.getContext();
            V2.h.b(context, AppUtils.decodeXorC(""));
            view = this.inflater.inflate(ResourceUtils.getResourceId(context, MessageText.decodeText(""), AppUtils.decodeXorC("")), viewGroup, false);
            V2.h.b(view, MessageText.decodeText(""));
            AppViewHolder appViewHolder2 = new AppViewHolder();
            Context context2 = this.fragment.getContext();
            V2.h.b(context2, AppUtils.decodeXorC(""));
            appViewHolder2.title = (TextView) view.findViewById(ResourceUtils.getResourceId(context2, MessageText.decodeText(""), AppUtils.decodeXorC("")));
            Context context3 = this.fragment.getContext();
            V2.h.b(context3, MessageText.decodeText(""));
            appViewHolder2.subtitle = (TextView) view.findViewById(ResourceUtils.getResourceId(context3, AppUtils.decodeXorC(""), MessageText.decodeText("")));
            Context context4 = this.fragment.getContext();
            V2.h.b(context4, AppUtils.decodeXorC(""));
            appViewHolder2.checkBox = (CheckBox) view.findViewById(ResourceUtils.getResourceId(context4, MessageText.decodeText(""), AppUtils.decodeXorC("")));
            view.setTag(appViewHolder2);
            appViewHolder = appViewHolder2;
        } else {
            // A recycled view must carry the holder set in the branch above. A view without a tag
            // throws I2.h.
            Object tag = view.getTag();
            if (tag == null) {
                throw new I2.h(MessageText.decodeText(""), 0);
            }
            appViewHolder = (AppViewHolder) tag;
        }
        ArrayList arrayList = this.fragment.installedApps;
        if (arrayList != null) {
            Object obj = arrayList.get(i);
            V2.h.b(obj, AppUtils.decodeXorC(""));
            Map map = (Map) obj;
            // A missing package name becomes an empty string, so the package lookup below receives
            // that instead of null.
            String str = (String) map.get(MessageText.decodeText(""));
            String str2 = "";
            if (str == null) {
                str = "";
            }
            String str3 = (String) map.get(AppUtils.decodeXorC(""));
            try {
                Context activity = this.fragment.getActivity();
                V2.h.b(activity, MessageText.decodeText(""));
                Context applicationContext = activity.getApplicationContext();
                V2.h.b(applicationContext, AppUtils.decodeXorC(""));
                // The title is the installed app's label from the package manager. If the lookup
                // throws, for example for a package that is not installed, the catch block logs it
                // and leaves the title empty.
                PackageItemInfo applicationInfo = applicationContext.getPackageManager().getPackageInfo(str, 0).applicationInfo;
                if (applicationInfo != null) {
                    Context activity2 = this.fragment.getActivity();
                    V2.h.b(activity2, MessageText.decodeText(""));
                    Context applicationContext2 = activity2.getApplicationContext();
                    V2.h.b(applicationContext2, AppUtils.decodeXorC(""));
                    str2 = applicationInfo.loadLabel(applicationContext2.getPackageManager()).toString();
                    if (str2 == null) {
                        str2 = "";
                    }
                }
            } catch (Exception e) {
                int i2 = MalwareListFragment.NO_ACTION;
                MessageText.decodeText("");
                org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, AppUtils.decodeXorC("")), "");
                str2 = "";
            }
            String str4 = (String) map.get(MessageText.decodeText(""));
            // Only a non-empty subtitle is passed through ResourceUtils.decode. Null or empty
            // values are shown as they are.
            if (str3 != null && !str3.equals("") && str3 != null) {
                str3 = ResourceUtils.decode(str3);
            }
            // Every bind sets all three views again, because a recycled row still shows the values
            // of the position it last held.
            CheckBox checkBox = appViewHolder.checkBox;
            if (checkBox != null) {
                checkBox.setChecked(V2.h.a(str4, AppUtils.decodeXorC("")));
            }
            TextView textView = appViewHolder.title;
            if (textView != null) {
                textView.setText(str2);
            }
            TextView textView2 = appViewHolder.subtitle;
            if (textView2 != null) {
                textView2.setText(str3);
            }
            CheckBox checkBox2 = appViewHolder.checkBox;
            if (checkBox2 != null) {
                // A new listener on each bind ties the checkbox to this position's map, so a
                // toggle writes the flag straight into the entry inside installedApps.
                checkBox2.setOnCheckedChangeListener(new CheckChangeListener(0, map));
            }
        }
        return view;
    }
}

package com.priretec.onepass.fido.client.asm.ui;

import app.util.GeneralUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Class helps to load the View and implements the method defined in the BaseExpandableListAdapter.
 * This class locates the View of the Authenticator Selection Dialog.
 */
public class AsmListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private ArrayList<String> _listDataHeader; // header titles
    private HashMap<String, AuthenticatorInfo[]> _listDataChild;

    public static HashMap<Integer, Boolean> checkGroups = new HashMap<Integer, Boolean>();

    /**
     * Release the context and object
     */
    public void reset() {
        _context = null;
        _listDataHeader.clear();
        _listDataChild.clear();
    }

    /**
     * Create Bitmap object
     * @param ricon icon data base64 encoded after a comma, otherwise the default asset icon is used
     * @return  Bitmap object
     */
    public Bitmap loadBitmap(String ricon) {
        Bitmap icon = null;
        if (ricon != null && ricon.indexOf(',') != -1) {
            String iconencoded = ricon.substring(ricon.indexOf(',')+1);
            byte[] iconbinary = Base64.decode(iconencoded, Base64.DEFAULT);
            icon = BitmapFactory.decodeByteArray(iconbinary, 0, iconbinary.length);
        } else {
            InputStream is;
            try {
                is = _context.getAssets().open(AuthPubKey.unscramble(""));
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                icon = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    /**
     * Gives you the entries of the groups checked at authentication prompt.
     * @return entries of the checked groups
     */
    public static String[] getCheckedGroups() {
        ArrayList<String> arrAaid = new ArrayList<String>();
        for (int i = 0; i < AsmListActivity.uiheaders; i++) {
            if (checkGroups.containsKey(i) && checkGroups.get(i)) {
                arrAaid.add(GeneralUtils.newBuilder(0, "").append(i+1).toString());
            }
        }

        String[] arr = new String[arrAaid.size()];
        arrAaid.toArray(arr);
        return arr;
    }

    /**
     * Finds the name of fields in user verification matching index of Metadata
     *
     * @param userVerification user verification
     * @return verification field name
     */
    public String flagsToText(int userVerification) {
        String txt = AuthPubKey.unscramble("") + userVerification + UAFMessage.decodeXorString("");

        switch (userVerification) {
            case 0x01: txt = AuthPubKey.unscramble("");
                break;
            case 0x02: txt = UAFMessage.decodeXorString("");
                break;
            case 0x04: txt = AuthPubKey.unscramble("");
                break;
            case 0x08: txt = UAFMessage.decodeXorString("");
                break;
            case 0x10: txt = AuthPubKey.unscramble("");
                break;
            case 0x20: txt = UAFMessage.decodeXorString("");
                break;
            case 0x40: txt = AuthPubKey.unscramble("");
                break;
            case 0x80: txt = UAFMessage.decodeXorString("")
                ;
                break;
            case 0x100: txt = AuthPubKey.unscramble("");
                break;
            case 0x200: txt = UAFMessage.decodeXorString("");
                break;
            case 0x400: txt = AuthPubKey.unscramble("");
                break;
            default:
                break;
        }

        return txt;
    }

    /**
     * Set the context, header and child
     *
     * @param context  parent activity context
     * @param listDataHeader list of header
     * @param listChildData  list of authenticators
     */
    public AsmListAdapter(Context context, ArrayList<String> listDataHeader,
                          HashMap<String, AuthenticatorInfo[]> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }


    /**
     * Returns the authenticator at the given position
     *
     * @param groupPosition selected group position
     * @param childPosititon selected child position
     * @return  authenticator info
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))[childPosititon];
    }

    /**
     * This function load the child id in Activity Lifecycle
     *
     * @param groupPosition     selected group position
     * @param childPosition     selected child position
     * @return  child id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Get the child view layout, group name and authenticators details
     *
     * @param groupPosition current activity position
     * @param childPosition child of selected group
     * @param isLastChild if current activity is last child
     * @param convertView current view
     * @param parent parent view
     * @return returns child view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(UAFMessage.decodeXorString(""));
            int childResId = RaonUtil.getResourceId(AuthPubKey.unscramble(""),
                    UAFMessage.decodeXorString(""), _context);
            convertView = infalInflater.inflate(childResId, null);
        }

        AuthenticatorInfo childinfo = (AuthenticatorInfo) AsmListAdapter.this.getChild(groupPosition, childPosition);

        ImageView imgIcon = (ImageView)  convertView
                .findViewById(RaonUtil.getResourceId(AuthPubKey.unscramble(""),
                        UAFMessage.decodeXorString(""), _context));

        // Load the icon
        imgIcon.setImageBitmap(AsmListAdapter.this.loadBitmap(childinfo.getIcon()));

        TextView lblAuthenticator = (TextView) convertView
                .findViewById(RaonUtil.getResourceId(AuthPubKey.unscramble(""),
                        UAFMessage.decodeXorString(""), _context));

        // Load details of each Authenticator
        lblAuthenticator.setText(new StringBuilder().append(childinfo.getAaid()).append(AuthPubKey.unscramble(""))
                .append(flagsToText(childinfo.getUserVerification().intValue()))
                .append(UAFMessage.decodeXorString("")).toString());

        return convertView;
    }

    /**
     * Returns the count of Authenticator in each Group
     *
     * @param groupPosition current activity position
     * @return count
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).length;
    }

    /**
     * This function load the group name
     *
     * @param groupPosition current activity position
     * @return group name
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    /**
     * This function load the number of groups
     * @return list count
     */
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * This function load group Id
     *
     * @param groupPosition current activity position
     * @return group Id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Get the parent view layout and Group name
     *
     * @param groupPosition current activity position
     * @param isExpanded  if current View is expanded
     * @param convertView current view
     * @param parent parent view
     * @return returns parent view
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(UAFMessage.decodeXorString(""));
            int parentResId  = RaonUtil.getResourceId(AuthPubKey.unscramble(""),
                    UAFMessage.decodeXorString(""), _context);
            convertView = infalInflater.inflate(parentResId, null);
        }

        final CheckBox lblListHeader = (CheckBox) convertView
                .findViewById(RaonUtil.getResourceId(AuthPubKey.unscramble(""),
                        UAFMessage.decodeXorString(""), _context));

        lblListHeader.setTypeface(null, Typeface.BOLD_ITALIC);
        lblListHeader.setText(headerTitle);

        // Set the checked box to collapse else expand the view
        lblListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((CheckBox)v).isChecked()) {
                    AsmListActivity.expListView.collapseGroup(groupPosition);
                    checkGroups.put(groupPosition, true);
                } else {
                    AsmListActivity.expListView.expandGroup(groupPosition);
                    checkGroups.put(groupPosition, false);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns false because the ids are not stable
     * @return boolean value
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child view is selectable
     * @return boolean value
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Holds the authenticators of one verification type and picks a background image resource for that
 * type. AuthenticatorTypeList creates one instance per type group and passes in an Android
 * Context. The constructor stores the type and context, then resolves backImage once. Callers fill
 * the lists through the addVendorInfo overloads and read them back by position with getCount,
 * getItem and getAuthItem. The two lists stay index-aligned only while entries arrive through the
 * two-argument overload.
 */
package com.priretec.onepass.struct;

import android.content.Context;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;

public class AuthenticatorListItems 
{
    private static final String CLASS_NAME = "AuthenticatorListItems";

    /**
     * Vendor entries in insertion order. The constructor leaves this null, and the first
     * addVendorInfo call creates it.
     */
    public ArrayList<AuthenticatorVendorInfo> arrVendor;
    
    /**
     * Authenticator entries. Each one is added together with a vendor entry by the two-argument
     * addVendorInfo, so index i here matches index i in arrVendor. The one-argument overload adds
     * nothing here, which shifts that match.
     */
    public ArrayList<AuthenticatorInfo> arrAuth;

    public String type;

    /**
     * Resource id chosen by initBackImage. It stays 0 when the context is null, because
     * initBackImage then returns before assigning it.
     */
    public int backImage;

    private Context mContextApp;

    /**
     * Appends only to arrVendor and creates the list on first use. A null vendorInfo is added as
     * is.
     */
    public void addVendorInfo(AuthenticatorVendorInfo vendorInfo) 
    {
        if (arrVendor == null) 
        {
            arrVendor = new ArrayList<AuthenticatorVendorInfo>();
        }
        arrVendor.add(vendorInfo);
    }

    /**
     * Adds the pair only when both parts are non-null, so the two lists always grow together. If
     * either part is null, the call only logs and changes neither list.
     */
    public void addVendorInfo(AuthenticatorVendorInfo vendorInfo, AuthenticatorInfo authInfo) 
    {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));

        if (vendorInfo != null && authInfo != null) 
        {
            if (arrVendor == null) 
            {
                arrVendor = new ArrayList<AuthenticatorVendorInfo>();
            }
            arrVendor.add(vendorInfo);

            if (arrAuth == null) 
            {
                arrAuth = new ArrayList<AuthenticatorInfo>();
            }
            arrAuth.add(authInfo);

            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));

        } else 
        {
            OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));

            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));
        }
    }

    /**
     * The context must be stored before initBackImage runs, because that method returns early when
     * the context is null.
     */
    public AuthenticatorListItems(String type, Context context) 
    {
        OnePassLogger.d(CLASS_NAME, "AuthenticatorListItems", ResponseManager.decodeString(""));
        OnePassLogger.i(CLASS_NAME, "AuthenticatorListItems", MetadataTOCJwt.decodeString("") + type);
        arrVendor = null;
        this.type = type;

        mContextApp = context;
        initBackImage(type);

        OnePassLogger.d(CLASS_NAME, "AuthenticatorListItems", ResponseManager.decodeString(""));
    }

    /**
     * Maps the type string to an index in a first switch, then maps the index to a resource id in
     * a second switch. For example, "2048" (SPASSFINGER) gives index 1, which shares the 0–2
     * branch with FINGER and "131072". "4" (PASSCODE) gives 3, which shares a branch with 4.
     */
    private void initBackImage(String type) 
    {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));

        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString("") + type);
        
        // Without a context no resource can be looked up, so backImage keeps its default value.
        if (mContextApp == null) 
        {
            OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));
            return;
        }
        
        // Stays -1 for any type the first switch does not list, such as PRESENCE, PASSCODE_BIOCERT
        // or FACE_OEZ. That value then reaches the default branch below.
        int nType = -1;
        
        // Java throws NullPointerException when it switches on a null String, so type must be
        // non-null once a context is set.
        switch (type) 
        {
        	case AuthenticatorTypeList.SPASSFINGER:			{ nType = 1; break; }
        	case AuthenticatorTypeList.FINGER:				{ nType = 0; break; }
        	case "131072":	{ nType = 2; break; }
        	case AuthenticatorTypeList.PASSCODE:			{ nType = 3; break; }
        	case AuthenticatorTypeList.PASSCODE_PRIVATE_CERTIFICATE:	{ nType = 4; break; }
        	case AuthenticatorTypeList.VOICE:				{ nType = 5; break; }
        	case AuthenticatorTypeList.FACE:				{ nType = 6; break; }
        	case AuthenticatorTypeList.LOCATION:			{ nType = 13; break; }
        	case AuthenticatorTypeList.EYE:				{ nType = 7; break; }
        	case AuthenticatorTypeList.SPASSEYE:			 { nType = 8; break; }
        	case AuthenticatorTypeList.PATTERN:				{ nType = 9; break; }
        	case AuthenticatorTypeList.PATTERN_PRIVATE_CERTIFICATE:	{ nType = 10; break; }
        	case AuthenticatorTypeList.HAND:				{ nType = 11; break; }
        	case AuthenticatorTypeList.NONE:				{ nType = 12; break; }
        }
        
        switch (nType) 
        {
	        case 0: 
	        case 1:  
	        case 2: 
	        {
	        	backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	        	break;
	        }
	        case 3: 
	        case 4:
	        { 
	        	backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp); 
	        	break;
	        }
	        case 5: 
	        {
	            backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	            break;
	        }
	        case 6: 
	        {
	            backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	            break;
	        }
	        case 7: 
	        case 8: 
	        {
	        	backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp); 
	        	break;
	        }
	        case 9: 
	        case 10: 
	        {
	            backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	            break;
	        }
	        case 11: 
	        {
	            backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	            break;
	        }
	        case 12: 
	        {
	            backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp);
	            break;
	        }
	        case 13: 
	        // LOCATION (13) and every unmatched index, including -1, share this lookup.
	        default: 
	        { 
	        	backImage = RaonUtil.getResourceId(MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""), mContextApp); 
	        	break;
	        }
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decodeString(""), ResponseManager.decodeString(""));
    }

    /**
     * Empties both lists but keeps them allocated. After this, getCount returns 0 instead of
     * failing.
     */
    public void clear() 
    {
        if (arrAuth != null) 
        {
            arrAuth.clear();
        }
        if (arrVendor != null) 
        {
            arrVendor.clear();
        }
    }

    /**
     * Returns null when no authenticator has been added. Otherwise ArrayList.get throws
     * IndexOutOfBoundsException when position is outside 0..size-1.
     */
    public AuthenticatorInfo getAuthItem(int position) 
    {
        if (arrAuth == null || arrAuth.size() < 0) 
        {
            return null;
        }

        return arrAuth.get(position);
    }

    /**
     * Expects arrVendor to exist, created by an addVendorInfo call, because the constructor sets
     * it to null and this method reads it directly.
     */
    public int getCount() 
    {
        return arrVendor.size();
    }

    /**
     * Returns null when no vendor entry has been added. A position outside the list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public AuthenticatorVendorInfo getItem(int position) 
    {
        if (arrVendor == null) 
        {
            return null;
        }
        if (arrVendor.size() < 0) 
        {
            return null;
        }

        return arrVendor.get(position);
    }
}

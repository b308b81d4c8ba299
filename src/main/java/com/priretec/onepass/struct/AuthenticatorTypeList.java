/*
 * Sorts authenticators into nine type buckets and lets callers walk the non-empty buckets in a
 * fixed order. Vendor details reported by a server are first stored by aaid with
 * addServerVendorInfo. addAuthenticator then looks up each authenticator's vendor entry by aaid
 * and files the pair into the bucket for that entry's verificationType. Related type strings share
 * a bucket; for example, SPASSFINGER and "131072" share FINGER's bucket. Buckets are created
 * lazily as AuthenticatorListItems. getFirstItems and getNextItems share the cursor currentPos to
 * iterate over them.
 */
package com.priretec.onepass.struct;

import android.content.Context;

import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthenticatorTypeList 
{
    /**
     * Type codes are decimal strings, and the switches below compare them by exact text, not
     * numerically.
     */
    public static final String PRESENCE = "1";

    public static final String FINGER = "2";

    public static final String PASSCODE = "4";

    public static final String VOICE = "8";

    public static final String FACE = "16";

    public static final String LOCATION = "32";

    public static final String EYE = "64";

    public static final String PATTERN = "128";

    public static final String HAND = "256";
    
    public static final String NONE = "512";
    
    public static final String SPASSFINGER = "2048";
    
    public static final String SPASSEYE = "4096";

    public static final String PASSCODE_BIOCERT = "16384";
    
    public static final String PASSCODE_PRIVATE_CERTIFICATE = "32768";
    
    public static final String FACE_OEZ = "8192";
    
    public static final String FINGER_PRIVATE_CERTIFICATE = "";
    
    public static final String PATTERN_PRIVATE_CERTIFICATE = "65536";
    
    public static final String ALL = "1024";
    
    /**
     * Nine primary types that set the bucket order for iteration and counting. Alias types are
     * absent, but getItemsByType sends them to the same buckets.
     */
    private String arrType[] = {
                                FINGER,     //1
                                PASSCODE,    //2
                                VOICE,      //3
                                FACE,       //4
                                LOCATION,   //5
                                EYE,        //6
                                PATTERN,     //7
                                HAND,       //8
                                NONE        // 9
    };

    /**
     * Index into arrType where the next getNextItems scan starts. It ranges from 0 to
     * arrType.length.
     */
    private int currentPos;
    
    private Context mAppContext;
    
    /**
     * Vendor entries keyed by aaid. addAuthenticator can only place an authenticator whose aaid is
     * already present here.
     */
    private HashMap<String, AuthenticatorVendorInfo> infoVendorFromServer;

    /**
     * One bucket per primary type. Each stays null until the first entry of its group arrives.
     */
    AuthenticatorListItems itemsFingerprint = null;
    AuthenticatorListItems itemsPasscode= null;
    AuthenticatorListItems itemsVoiceprint= null;
    AuthenticatorListItems itemsFaceprint= null;
    AuthenticatorListItems itemsLocation= null;
    AuthenticatorListItems itemsEyeprint= null;
    AuthenticatorListItems itemsPattern= null;
    AuthenticatorListItems itemsHandprint= null;
    AuthenticatorListItems itemsNone= null;

    /**
     * Files a vendor and authenticator pair by vendorInfo.verificationType. A new bucket is always
     * created with the group's primary type, even for an alias; for example, a first SPASSEYE
     * entry creates an EYE bucket, so its background image follows EYE. Types outside every group
     * fall to the default branch and are dropped. vendorInfo and its verificationType must be
     * non-null, because a switch on a null String throws.
     */
    public void addAuthenticatorInfo(AuthenticatorVendorInfo vendorInfo, AuthenticatorInfo authInfo) 
    {
        switch (vendorInfo.verificationType) 
        {
            case FINGER: 
            case SPASSFINGER:
            case "131072":
            {
                if (itemsFingerprint == null) 
                {
                    itemsFingerprint = new AuthenticatorListItems(FINGER, mAppContext);
                }
                itemsFingerprint.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case PASSCODE:
            case PASSCODE_BIOCERT:
            case PASSCODE_PRIVATE_CERTIFICATE:
            {
                if (itemsPasscode == null) 
                {
                    itemsPasscode = new AuthenticatorListItems(PASSCODE, mAppContext);
                }
                itemsPasscode.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case VOICE:
            {
                if (itemsVoiceprint == null) 
                {
                    itemsVoiceprint = new AuthenticatorListItems(VOICE, mAppContext);
                }
                itemsVoiceprint.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case FACE:
            case FACE_OEZ:
            {
                if (itemsFaceprint == null) 
                {
                    itemsFaceprint = new AuthenticatorListItems(FACE, mAppContext);
                }
                itemsFaceprint.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case LOCATION:
            {
                if (itemsLocation == null) 
                {
                    itemsLocation = new AuthenticatorListItems(LOCATION, mAppContext);
                }
                itemsLocation.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case EYE:
            case SPASSEYE:
            {
                if (itemsEyeprint == null) 
                {
                    itemsEyeprint = new AuthenticatorListItems(EYE, mAppContext);
                }
                itemsEyeprint.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case PATTERN:
            case PATTERN_PRIVATE_CERTIFICATE:
            {
                if (itemsPattern == null) {
                    itemsPattern = new AuthenticatorListItems(PATTERN, mAppContext);
                }
                itemsPattern.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case HAND:
            {
                if (itemsHandprint == null) 
                {
                    itemsHandprint = new AuthenticatorListItems(HAND, mAppContext);
                }
                itemsHandprint.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            case NONE:
            {
                if (itemsNone == null) 
                {
                    itemsNone = new AuthenticatorListItems(NONE, mAppContext);
                }
                itemsNone.addVendorInfo(vendorInfo, authInfo);
                break;
            }
            default: break;
        }
    }

    /**
     * Same grouping as the two-argument overload, but stores only the vendor entry, so the
     * bucket's authenticator list does not grow with it.
     */
    public void addAuthenticatorInfo(AuthenticatorVendorInfo vendorInfo) 
    {
        switch (vendorInfo.verificationType) 
        {
        case FINGER: 
        case SPASSFINGER:
        case "131072":
        {
            if (itemsFingerprint == null) 
            {
                itemsFingerprint = new AuthenticatorListItems(FINGER, mAppContext);
            }
            itemsFingerprint.addVendorInfo(vendorInfo);
            break;
        }
        case PASSCODE:
        case PASSCODE_BIOCERT:
        case PASSCODE_PRIVATE_CERTIFICATE:
        {
            if (itemsPasscode == null) 
            {
                itemsPasscode = new AuthenticatorListItems(PASSCODE, mAppContext);
            }
            itemsPasscode.addVendorInfo(vendorInfo);
            break;
        }
        case VOICE:
        {
            if (itemsVoiceprint == null) 
            {
                itemsVoiceprint = new AuthenticatorListItems(VOICE, mAppContext);
            }
            itemsVoiceprint.addVendorInfo(vendorInfo);
            break;
        }
        case FACE:
        {
            if (itemsFaceprint == null) 
            {
                itemsFaceprint = new AuthenticatorListItems(FACE, mAppContext);
            }
            itemsFaceprint.addVendorInfo(vendorInfo);
            break;
        }
        case LOCATION:
        {
            if (itemsLocation == null) 
            {
                itemsLocation = new AuthenticatorListItems(LOCATION, mAppContext);
            }
            itemsLocation.addVendorInfo(vendorInfo);
            break;
        }
        case EYE:
        case SPASSEYE:
        {
            if (itemsEyeprint == null) 
            {
                itemsEyeprint = new AuthenticatorListItems(EYE, mAppContext);
            }
            itemsEyeprint.addVendorInfo(vendorInfo);
            break;
        }
        case PATTERN:
        case PATTERN_PRIVATE_CERTIFICATE:
        {
            if (itemsPattern == null) {
                itemsPattern = new AuthenticatorListItems(PATTERN, mAppContext);
            }
            itemsPattern.addVendorInfo(vendorInfo);
            break;
        }
        case HAND:
        {
            if (itemsHandprint == null) 
            {
                itemsHandprint = new AuthenticatorListItems(HAND, mAppContext);
            }
            itemsHandprint.addVendorInfo(vendorInfo);
            break;
        }
        case NONE:
        {
            if (itemsNone == null) 
            {
                itemsNone = new AuthenticatorListItems(NONE, mAppContext);
            }
            itemsNone.addVendorInfo(vendorInfo);
            break;
        }
        default: break;
        }
    }
    
    /**
     * The buckets would default to null anyway; setting them explicitly here makes the empty
     * starting state visible alongside the empty map and the zero cursor.
     */
    public AuthenticatorTypeList(Context context) 
    {
        infoVendorFromServer = new HashMap<String, AuthenticatorVendorInfo>();
        
        itemsFingerprint = null;
        itemsPasscode  = null;
        itemsVoiceprint = null;
        itemsFaceprint = null;
        itemsLocation = null;
        itemsEyeprint = null;
        itemsPattern = null;
        itemsHandprint = null;
        itemsNone = null;

        currentPos = 0;

        mAppContext = context;
    }

    /**
     * Returns the bucket that serves a type, including an alias. It returns null both for an
     * unknown type and for a known type whose bucket has not been created yet.
     */
    private AuthenticatorListItems getItemsByType(String type) 
    {
    	switch (type) 
    	{
	        case FINGER: 
	        case SPASSFINGER:
        	case "131072":
	        {
	            return itemsFingerprint;
	        }
	        case PASSCODE: 
	        case PASSCODE_BIOCERT:
	        case PASSCODE_PRIVATE_CERTIFICATE:
	        {
	            return itemsPasscode;
	        }
	        case VOICE:
	        {
	            return itemsVoiceprint;
	        }
	        case FACE: 
	        case FACE_OEZ:
	        {
	            return itemsFaceprint;
	        }
	        case LOCATION:
	        {
	            return itemsLocation;
	        }
	        case EYE:
	        case SPASSEYE:
	        {
	            return itemsEyeprint;
	        }
	        case PATTERN:
	        case PATTERN_PRIVATE_CERTIFICATE:
	        {
	            return itemsPattern;
	        }
	        case HAND:
	        {
	            return itemsHandprint;
	        }
	        case NONE:
	        {
	            return itemsNone;
	        }
	        default: 
	        {
	            return null;
	        }
    	}
    }

    /**
     * Silently ignores an authenticator whose aaid is null or not in the map, so
     * addServerVendorInfo must run for that aaid before this call.
     */
    public void addAuthenticator(AuthenticatorInfo aItemInfo) 
    {
        String aaid = aItemInfo.getAaid();
        
        if (aaid != null) 
        {
            AuthenticatorVendorInfo vendorInfo;
            vendorInfo = infoVendorFromServer.get(aaid);

            if (vendorInfo != null) 
            {
                addAuthenticatorInfo(vendorInfo, aItemInfo);
            }
        }
    }

    /**
     * HashMap.put replaces any earlier entry with the same aaid, so the last registration for an
     * aaid wins.
     */
    public void addServerVendorInfo(AuthenticatorVendorInfo vendorInfo) 
    {
        infoVendorFromServer.put(vendorInfo.aaid, vendorInfo);
    }

    /**
     * Empties each existing bucket but keeps it non-null, so cleared buckets are still counted by
     * getAuthTypeCount and still visited by getNextItems. The server vendor map is left as it is.
     */
    public void clearItems() 
    {
        if (itemsFingerprint != null) 
        {
            itemsFingerprint.clear();
        }
        if (itemsPasscode != null) 
        {
            itemsPasscode.clear();
        }
        if (itemsVoiceprint != null) 
        {
            itemsVoiceprint.clear();
        }
        if (itemsFaceprint != null) 
        {
            itemsFaceprint.clear();
        }
        if (itemsLocation != null) 
        {
            itemsLocation.clear();
        }
        if (itemsEyeprint != null) 
        {
            itemsEyeprint.clear();
        }
        if (itemsPattern != null) 
        {
            itemsPattern.clear();
        }
        if (itemsHandprint != null) 
        {
            itemsHandprint.clear();
        }
        if (itemsNone != null) 
        {
            itemsNone.clear();
        }
    }

    /**
     * Returns null rather than an empty array when no vendor is registered. The array holds
     * exactly one slot per map entry.
     */
    public String[] getAAIDList() 
    {
        if (infoVendorFromServer.size() <= 0) 
        {
            return null;
        }

        String aaid[] = new String[infoVendorFromServer.size()];
        // Keys come out in HashMap iteration order, which is not the order in which they were
        // registered.
        Iterator<Map.Entry<String, AuthenticatorVendorInfo>> iterContacts = infoVendorFromServer.entrySet().iterator();

        int i=0;
        
        while (iterContacts.hasNext()) 
        {
            HashMap.Entry entry = iterContacts.next();
            aaid[i] = (String) entry.getKey();
            i++;
        }

        return aaid;
    }
    
    /**
     * Counts created buckets, so the result is between 0 and 9. It counts a bucket that clearItems
     * has emptied.
     */
    public int getAuthTypeCount() 
    {
        int count = 0;

        for (int i = 0; i<arrType.length; i++) 
        {
            if (getItemsByType(arrType[i]) != null)
            {
                count++;
            }
        }

        return count;
    }

    public AuthenticatorVendorInfo getAuthenticatorInfo(String aaid) 
    {
        return infoVendorFromServer.get(aaid);
    }

    /**
     * Resets the cursor and then scans from the first type. With only the passcode and eye buckets
     * present, this returns the passcode bucket and leaves currentPos at 2.
     */
    public AuthenticatorListItems getFirstItems() 
    {
        currentPos = 0;
        return getNextItems();
    }

    /**
     * Scans forward from currentPos and stops at the first created bucket, leaving currentPos just
     * past it. Continuing the example above, the next call skips VOICE, FACE and LOCATION, returns
     * the eye bucket and leaves currentPos at 6. A further call scans indexes 6 to 8, finds
     * nothing, returns null and leaves the cursor at 9. Later calls keep returning null until the
     * cursor is reset.
     */
    public AuthenticatorListItems getNextItems() 
    {
        AuthenticatorListItems items = null;

        // currentPos is updated on every step, not only on a hit, so a failed scan leaves the
        // cursor at the end.
        for (int i = currentPos; i < arrType.length; i++) 
        {
            items = getItemsByType(arrType[i]);
            currentPos = i + 1;
            if (items != null) 
            {
                break;
            }
        }

        return items;
    }

    /**
     * Resets the cursor without fetching, so the next getNextItems call starts again from FINGER.
     */
    public void setInitPos() 
    {
        currentPos = 0;
    }
}

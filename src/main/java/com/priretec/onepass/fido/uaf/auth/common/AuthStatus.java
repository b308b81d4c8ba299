/*
 * Classifies a command response buffer by its leading status short. Each static predicate reads
 * that short through TLVHelper.readLeadingShort and compares it with one UAF_Cmd_Status constant
 * from Tags. The predicates share no state and can be called in any order. Every one swallows any
 * exception from the read and reports false, so an unreadable buffer matches none of them, isOk
 * included.
 */
package com.priretec.onepass.fido.uaf.auth.common;

import com.priretec.onepass.fido.uaf.util.TLVHelper;

public class AuthStatus {

    public static boolean  isCannotRenderTransactionContent(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            // This is status 4 in Tags; for a buffer whose leading short is 4, only this predicate
            // returns true.
            if ( code == Tags.UAF_Cmd_Status_Cannot_Render_Transaction_Content)
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    public static boolean  isUserNotEnrolled(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_User_Not_Enrolled )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    public static boolean  isAccessDenied(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_Access_Denied )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    public static boolean  isAttestationNotSupported(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_Attestation_Not_Supported )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    public static boolean  isUserCancelled(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_User_Cancelled )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    /**
     * A false result does not prove an error status was present, because a failed read also
     * returns false. This method alone cannot tell an unreadable buffer from a non-OK status.
     */
    public static boolean  isOk(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_Ok )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    public static boolean  isCmdNotSupported(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_Cmd_Not_Supported )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }

    /**
     * Matches only status 1; a leading short outside 0 to 7 satisfies none of these predicates,
     * this one included.
     */
    public static boolean  isErrUnknown(byte[] buff)
    {
        try
        {
            short code = TLVHelper.readLeadingShort(buff);
            if ( code == Tags.UAF_Cmd_Status_Err_Unknown )
                return true;

        }
        catch (Exception e)
        {

        }
        return false;
    }



}

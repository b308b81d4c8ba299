/*
 * Holds the 16-bit tag numbers and status codes used to build and read TLV command buffers, plus
 * two bit tests on tags. Bit 0x2000 marks a critical tag and bit 0x1000 a composite one. Every tag
 * from Tag_KeyHandle onward has the critical bit, and the 0x38xx, 0x34xx and 0x36xx tags also have
 * the composite bit.
 */
package com.priretec.onepass.fido.uaf.auth.common;

public class Tags {

    static public final short Tag_Criticial = (short)0x2000;
    static public final short Tag_Composite = (short)0x1000;
    
    static public byte Value_User_Explicitly_Verified =  (byte)0x01;
    static public byte Value_User_Explicitly_Confirm_Tranaction_Content =  (byte)0x02;

    /**
     * AuthStatus compares these status codes against the leading short of a response; they run
     * from 0 to 7 with no gaps.
     */
    static public final short UAF_Cmd_Status_Ok = (short)0;
    static public final short UAF_Cmd_Status_Err_Unknown = (short)1;
    static public final short UAF_Cmd_Status_Access_Denied = (short)2;
    static public final short UAF_Cmd_Status_User_Not_Enrolled = (short)3;
    static public final short UAF_Cmd_Status_Cannot_Render_Transaction_Content = (short)4;
    static public final short UAF_Cmd_Status_User_Cancelled = (short)5;
    static public final short UAF_Cmd_Status_Cmd_Not_Supported = (short)6;
    static public final short UAF_Cmd_Status_Attestation_Not_Supported = (short)7;

    //CRITICAL
    static public final short Tag_KeyHandle = (short)(0x2801);
    static public final short Tag_UserVerify_Token = (short)(0x2803);
    static public final short Tag_AppId = (short)(0x2804);
    static public final short Tag_KeyHandle_Access_Token = (short)(0x2805);
    static public final short Tag_UserName = (short)(0x2806);
    static public final short Tag_Attestation_Type = (short)(0x2807);
    static public final short Tag_Status_Code = (short)(0x2808);
    static public final short Tag_Authenticator_Metadata = (short)(0x2809);
    static public final short Tag_Assertion_Scheme = (short)(0x280A);
    static public final short Tag_TC_Display_PNG_Characteristics = (short)(0x280B);
    
    static public final short Tag_TC_Display_Content_Type = (short)(0x280C);
    static public final short Tag_Authenticator_Index = (short)(0x280D);
    static public final short Tag_API_Version = (short)(0x280E);

    /**
     * Declared out of numeric order: 0x280F follows on the next line, and 0x2811 is not assigned
     * in this class.
     */
    static public final short Tag_Transaction_Content = (short)(0x2810);   
    static public final short Tag_Authenticator_Assertion = (short)(0x280F);
    static public final short Tag_Supported_Extension_Id = (short)(0x2812);

    //COMPOSITES
    static public final short Tag_UserName_and_KeyHandle = (short)(0x3802);
    static public final short Tag_Authenticator_Info = (short)(0x3811);
    
      
    //UAFV1_INTERNAL
    static public final short Tag_UAFV1_GetInfo_Cmd = (short)0x3401; 
    static public final short Tag_UAFV1_Register_Cmd = (short)0x3402;       
    static public final short Tag_UAFV1_Sign_Cmd = (short)0x3403;       
    static public final short Tag_UAFV1_Deregister_Cmd = (short)0x3404;
    static public final short Tag_UAFV1_Open_Settings_Cmd = (short)0x3406;

    /**
     * Each response tag is its command tag plus 0x0200; for example, Register's 0x3402 gives
     * 0x3602.
     */
    static public final short Tag_UAFV1_GetInfo_Cmd_Response = (short)0x3601; 
    static public final short Tag_UAFV1_Register_Cmd_Response = (short)0x3602;       
    static public final short Tag_UAFV1_Sign_Cmd_Response = (short)0x3603;       
    static public final short Tag_UAFV1_Deregister_Cmd_Response = (short)0x3604;
    static public final short Tag_UAFV1_Open_Settings_Cmd_Response = (short)0x3606;

        
    /**
     * Masks the critical bit: 0x2801 & 0x2000 is 0x2000, so the result is true, while 0x0801 gives
     * 0 and false.
     */
    public static boolean isCritical(short tag)
    {
        return ((tag & Tag_Criticial) == Tag_Criticial) ? true : false;
    }
    
    /**
     * Applies the same test to bit 0x1000: 0x3802 keeps that bit and is composite, while 0x2806
     * does not.
     */
    public static boolean isComposite(short tag)
    {
        return ((tag & Tag_Composite) == Tag_Composite) ? true : false;
    }
    
}

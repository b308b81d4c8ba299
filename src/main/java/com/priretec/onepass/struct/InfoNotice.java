/*
 * Holds one notice (title, contents and sequence, each starting as an empty string) and two static
 * string helpers.
 */
package com.priretec.onepass.struct;

public class InfoNotice 
{
    public String title;
 
    public String contents;
 
    public String sequence;
    
    public InfoNotice() 
    {
        title = "";
        contents = "";
        sequence = "";
    }
    
    /**
     * Reverses a two-key XOR applied by position counted from the end: the last character uses
     * 0x45, the one before it uses 0x18, and so on alternately. For length 3 the keys by index 0,
     * 1, 2 are 0x45, 0x18, 0x45. For length 4 they are 0x18, 0x45, 0x18, 0x45. Empty input returns
     * an empty string, and null input throws on length().
     */
    public static String decodeXorString(String encryptedStr) 
    {
        int length = encryptedStr.length();

        char[] decryptedStr = new char[length];
        // The loop handles two characters per pass, decrementing i once inside the loop and once
        // in the header. The inner check stops the pass when the first character has just been
        // handled.
        for (int i = length - 1; i >= 0; i--) 
        {
            decryptedStr[i] = (char) (encryptedStr.charAt(i) ^ 0x45);
            if (--i < 0) 
            {
                break;
            }
            decryptedStr[i] = (char) (encryptedStr.charAt(i) ^ 0x18);
        }
        return new String(decryptedStr);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

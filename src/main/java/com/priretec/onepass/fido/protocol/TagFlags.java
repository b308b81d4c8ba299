/*
 * Short code constants and two bit tests. Each CODE_ name is the decimal form of its hex value;
 * for example, 0x280f is 10255. Most codes fall into groups by high byte (0x28, 0x34, 0x36, 0x38).
 * The rest are small values 0 to 8 and the single bits 0x1000 and 0x2000.
 */
package com.priretec.onepass.fido.protocol;

public class TagFlags {
	public final static short CODE_10255 = 0x280f;
	public final static short CODE_13313 = 0x3401;
	public final static short CODE_10247 = 0x2807;
	public final static short CODE_13830 = 0x3606;

    public final static short CODE_14338 = 0x3802;
    public final static short CODE_13315 = 0x3403;
    public final static short CODE_10245 = 0x2805;
    public final static short CODE_8 = 0x0008;

    public final static short CODE_13314 = 0x3402;
    public final static short CODE_10258 = 0x2812;
    public final static short CODE_8192 = 0x2000;
    public final static short CODE_10241 = 0x2801;

    public final static short CODE_13825 = 0x3601;
    public final static short CODE_13318 = 0x3406;
    public final static short CODE_13316 = 0x3404;
    public final static short CODE_4 = 0x0004;

    public final static short CODE_10251 = 0x280b;
    public final static short CODE_10252 = 0x280c;
    public final static short CODE_0 = 0x0000;
    public final static short CODE_7 = 0x0007;

    public final static short CODE_13827 = 0x3603;
    public final static short CODE_10253 = 0x280d;
    public final static short CODE_6 = 0x0006;
    public final static short CODE_2 = 0x0002;
    
    public static byte BYTE_CODE_1= 1;
    public static byte BYTE_CODE_2= 2;
    
    public final static short CODE_10249 = 0x2809;
    public final static short CODE_5 = 0x0005;
    public final static short CODE_10248 = 0x2808;
    public final static short CODE_1 = 0x0001;

    public final static short CODE_4096 = 0x1000;    
    public final static short CODE_10246 = 0x2806;
    public final static short CODE_14353 = 0x3811;
    public final static short CODE_10254 = 0x280e; 
    
    public final static short CODE_13828 = 0x3604;
    public final static short CODE_10243 = 0x2803;
    public final static short CODE_10250 = 0x280a;
    public final static short CODE_10244 = 0x2804;

    public final static short CODE_10256 = 0x2810; 
    public final static short CODE_13826 = 0x3602;
    public final static short CODE_3 = 0x0003;

	
	
    // 4096 bit   
	public static boolean hasBit4096(short value)
	{
		// True only when bit 0x1000 is set, whatever the other bits hold. 0x3401 passes, because
		// its high nibble 3 holds both 0x2000 and 0x1000, while 0x2801 fails.
		if((value & CODE_4096) == CODE_4096) return true;
		else return false;		
	}

    // 8192 bit
	public static boolean hasBit8192(short value)
	{
		// True only when bit 0x2000 is set: 0x2801 and 0x3401 both pass, and 0x1000 alone fails.
		if((value & CODE_8192) == CODE_8192) return true;
		else return false;		
	}	
}

/*
 * Supplies random bytes in two unrelated ways. getRandByte draws from one static SecureRandom
 * shared by every instance. refreshRandValue fills _rand_value from a hash of the sequence number
 * and _rand_key.
 */
package com.priretec.onepass.common.crypto.ks;

import java.security.SecureRandom;

public class KSRand {

    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Static, so setting it affects every instance: getRandByte then returns length bytes of 0x30.
     */
    public static boolean bDEBUG = false;

    public int RANDOMNUMBER = 20;

    public short _rand_seq;
    public byte[] _rand_key = {};
    /**
     * Sized from RANDOMNUMBER when the object is built, so changing RANDOMNUMBER later does not
     * resize it.
     */
    public byte[] _rand_value = new byte[RANDOMNUMBER];

    public KSRand() { _rand_seq = 0; }

    public KSRand(short seq) { _rand_seq = seq; }

    public void refreshRandValue() {
        byte[] pre_rand_value = new byte[10];

        // Each nibble is masked, so a negative sequence also yields digits: 0x1A2F gives "1A2F"
        // and -1 gives "FFFF".
        pre_rand_value[0] = (byte)((_rand_seq >> 12) & 0x000F);
        pre_rand_value[1] = (byte)((_rand_seq >> 8) & 0x000F);
        pre_rand_value[2] = (byte)((_rand_seq >> 4) & 0x000F);
        pre_rand_value[3] = (byte)((_rand_seq)      & 0x000F);

        // turn each nibble into an uppercase hex digit
        pre_rand_value[0] += (pre_rand_value[0] < 10) ? '0' : 'A' - 10;
        pre_rand_value[1] += (pre_rand_value[1] < 10) ? '0' : 'A' - 10;
        pre_rand_value[2] += (pre_rand_value[2] < 10) ? '0' : 'A' - 10;
        pre_rand_value[3] += (pre_rand_value[3] < 10) ? '0' : 'A' - 10;

        // Six fixed bytes complete the 10-byte prefix that is hashed ahead of _rand_key.
        pre_rand_value[4] = (byte)(0x0E);
        pre_rand_value[5] = (byte)(0x02);
        pre_rand_value[6] = (byte)(0x05);
        pre_rand_value[7] = (byte)(0x0A);
        pre_rand_value[8] = (byte)(0x0C);
        pre_rand_value[9] = (byte)(0x0D);

        KSSha1 SHA1;
        SHA1 = new KSSha1();

        SHA1.update(pre_rand_value, 0, 10);
        SHA1.update(_rand_key, 0, _rand_key.length);

        SHA1.doFinal(_rand_value, 0);
    }

    /**
     * Ignores _rand_seq, _rand_key and _rand_value; length 0 yields an empty array.
     */
    public byte[] getRandByte(int length) {
        byte[] outRand;

        if (bDEBUG == true) {
            byte[] outDebugRand = new byte[length];
            for(int i = 0; i < length; i++)
                outDebugRand[i] = 0x30;
            return outDebugRand;
        }

        outRand = new byte[length];
        secureRandom.nextBytes(outRand);

        return outRand;
    }

}

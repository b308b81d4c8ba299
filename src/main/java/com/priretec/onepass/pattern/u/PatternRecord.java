/*
 * Holds one stored pattern entry: its index, id, the sr and hash texts, a wrong-attempt count, a
 * time and three resolve values. It can turn the entry into a JSONObject keyed by the PATTERN_*
 * constants, or into a flat text description. The sr and hash texts live in StringBuffers that
 * this record owns, so setSr, setHash and clear change them in place. A static unscramble helper
 * applies a two-key XOR, and decode passes its input through unchanged.
 */
package com.priretec.onepass.pattern.u;

import com.priretec.onepass.pattern.core.PatternStrings;
import com.priretec.onepass.pattern.patternlock.PatternCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternRecord
{
    /**
     * Key names used by toJson; anything reading that JSON must look values up under these exact
     * strings.
     */
    public static final String HASH_KEY = "PATTERN_HASH";
    public static final String ID_KEY = "PATTERN_ID";
    public static final String INDEX_KEY = "PATTERN_INDEX";
    public static final String RESOLVE1_KEY = "PATTERN_RESOLVE1";
    public static final String RESOLVE2_KEY = "PATTERN_RESOLVE2";
    public static final String RESOLVE3_KEY = "PATTERN_RESOLVE3";
    public static final String SR_KEY = "PATTERN_SR";
    public static final String TIME_KEY = "PATTERN_TIME";
    public static final String WRONG_KEY = "PATTERN_WRONG";

    private int index;
    /**
     * Kept as StringBuffer rather than String so the setters can empty and refill the same buffer
     * and clear can overwrite it; the constructor needs non-null sr and hash, because new
     * StringBuffer(null) throws NullPointerException.
     */
    private StringBuffer sr;
    private StringBuffer hash;
    private int wrongCount;
    private String time;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private String id;

    // Walks the string from its end, XOR-ing characters with alternating keys.
    public static String unscramble(String scrambled)
    {
        // The key depends on the distance from the end: the last character and every second one
        // before it use 0x15, the rest use 0x3f. With 4 characters, indices 3 and 1 take 0x15 and
        // indices 2 and 0 take 0x3f; with 3 characters, indices 2 and 0 take 0x15. XOR undoes
        // itself, so a second pass restores the input.
        int length = scrambled.length();
        char[] out = new char[length];
        int i = length - 1;
        while (i >= 0)
        {
            out[i] = (char) (scrambled.charAt(i) ^ 0x15);
            int j = i - 1;
            // With an odd length the last pass starts at index 0, which has no partner, so j falls
            // below zero and the loop stops.
            if (j < 0)
            {
                break;
            }
            i -= 2;
            out[j] = (char) (scrambled.charAt(j) ^ 0x3f);
        }
        return new String(out);
    }

    public void setSr(String sr)
    {
        // Emptying the buffer before appending reuses it; appending a null String writes the four
        // letters null.
        this.sr.setLength(0);
        this.sr.append(sr);
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getResolve2()
    {
        return this.resolve2;
    }

    public void setHash(String hash)
    {
        this.hash.setLength(0);
        this.hash.append(hash);
    }

    public void setResolve3(String resolve3)
    {
        this.resolve3 = resolve3;
    }

    public String getResolve3()
    {
        return this.resolve3;
    }

    public String getHash()
    {
        return this.hash.toString();
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getTime()
    {
        return this.time;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return this.id;
    }

    public int getWrongCount()
    {
        return this.wrongCount;
    }

    public String getSr()
    {
        return this.sr.toString();
    }

    public String getResolve1()
    {
        return this.resolve1;
    }

    public void setResolve1(String resolve1)
    {
        this.resolve1 = resolve1;
    }

    public void setWrongCount(int wrongCount)
    {
        this.wrongCount = wrongCount;
    }

    public void setResolve2(String resolve2)
    {
        this.resolve2 = resolve2;
    }

    /**
     * Overwrites each character of sr and hash with 'A' but keeps their lengths, so a 3-character
     * hash becomes AAA; no other field changes.
     */
    public void clear()
    {
        int i = 0;
        for (int i2 = i; i2 < this.sr.length(); i2++)
        {
            this.sr.setCharAt(i2, 'A');
        }
        for (int i2 = i; i2 < this.hash.length(); i2++)
        {
            this.hash.setCharAt(i2, 'A');
        }
    }

    /**
     * Builds a fresh object on every call, with hash and sr put as their StringBuffer objects. If
     * a put throws JSONException, the trace is printed and the object comes back holding only the
     * keys added before the failure.
     */
    public JSONObject toJson()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put(INDEX_KEY, this.index);
            object.put(ID_KEY, this.index);
            object.put(HASH_KEY, this.hash);
            object.put(SR_KEY, this.sr);
            object.put(WRONG_KEY, this.wrongCount);
            object.put(TIME_KEY, this.time);
            object.put(RESOLVE1_KEY, this.resolve1);
            object.put(RESOLVE2_KEY, this.resolve2);
            object.put(RESOLVE3_KEY, this.resolve3);
            return object;
        } catch (JSONException e)
        {
            e.printStackTrace();
            return object;
        }
    }

    public PatternRecord(int index, String id, String hash, String sr, int wrongCount,
                         String time, String resolve1, String resolve2, String resolve3)
    {
        this.index = index;
        this.sr = new StringBuffer(sr);
        this.hash = new StringBuffer(hash);
        this.wrongCount = wrongCount;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.id = id;
    }

    /**
     * Joins every field value, with strings from PatternCodec.xorString and PatternStrings.lookup
     * between them in turn. It wraps resolve1 to resolve3, time and id in single quotes and ends
     * with '}'; the current sr and hash contents are included.
     */
    @Override
    public String toString()
    {
        return PatternCodec.xorString("") + this.index +
                PatternStrings.lookup("") + this.sr +
                PatternCodec.xorString("") + this.hash +
                PatternStrings.lookup("") + this.wrongCount +
                PatternCodec.xorString("") + this.resolve1 + '\'' +
                PatternStrings.lookup("") + this.resolve2 + '\'' +
                PatternCodec.xorString("") + this.resolve3 +
                '\'' + PatternStrings.lookup("") + this.time + '\'' +
                PatternCodec.xorString("") + this.id + '\''
                + '}';
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

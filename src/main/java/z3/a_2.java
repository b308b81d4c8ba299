/*
 * Provides UTF-8 helpers for a buffer made of chained segments: a lowercase hex digit table, a
 * line reader that drops a carriage return before the line feed, and a matcher that walks a flat
 * int trie from Options across the segments. The matcher records the latest option index passed on
 * its path. It stops on a mismatch, on a result step, or when the segment chain wraps back to the
 * head.
 */
package z3;

import V2.Intrinsics;

import java.io.EOFException;
import java.nio.charset.Charset;

import y3.Buffer;
import y3.Options;
import y3.Segment;
import c3.Charsets;

public abstract class a_2 {
    /**
     * UTF-8 bytes of the lowercase hex digits in digit order, so index 10 holds 'a'.
     */
    public static final byte[] a;
    static {
        Charset charset = Charsets.UTF_8;
        byte[] bytes = "0123456789abcdef".getBytes(charset);
        Intrinsics.e(bytes, "this as java.lang.String).getBytes(charset)");
        a = bytes;
    }

    // Reads up to the newline at the given index, dropping a preceding '\r' as well.
    public static final String a(Buffer buffer, long newlineIndex) throws EOFException {
        Intrinsics.f(buffer, "<this>");
        // Index 0 has no byte before it, so only a positive index is checked for a preceding '\r'
        // (byte 13). For "ab\r\n" and index 3, the line returned is "ab".
        if (newlineIndex > 0) {
            long beforeNewline = newlineIndex - 1;
            if (buffer.getByte(beforeNewline) == ((byte) 13)) {
                String line = buffer.readString(beforeNewline, Charsets.UTF_8);
                buffer.J(2L);
                return line;
            }
        }
        String line = buffer.readString(newlineIndex, Charsets.UTF_8);
        buffer.J(1L);
        return line;
    }

    // Walks the options trie across the buffer's segments; returns the matched index,
    // -1 when nothing matches, or -2 when the buffer ends mid-match and truncation is selected.
    public static final int b(Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.f(buffer, "<this>");
        Intrinsics.f(options, "options");
        Segment head = buffer.head;
        // An empty buffer matches nothing: the result is -2 when truncation is selected and -1
        // otherwise.
        if (head == null) {
            if (selectTruncated) {
                return -2;
            }
            return -1;
        }
        int pos = head.pos;
        int limit = head.limit;
        byte[] data = head.data;
        Segment segment = head;
        // Holds the option index of the deepest node reached with a complete option, and is what a
        // mismatch returns.
        int lastMatch = -1;
        int triePos = 0;
        loop0: while (true) {
            int[] trie = options.trie;
            // Each node starts with two ints. The first is negative for a scan of that many bytes,
            // or otherwise a count of select bytes. The second is the option ending at this node,
            // or -1.
            int scanOrSelect = trie[triePos];
            int prefixIndex = trie[triePos + 1];
            triePos += 2;
            if (prefixIndex != -1) {
                lastMatch = prefixIndex;
            }
            // A null segment means the previous step used the buffer's last byte, so only the
            // end-of-input result remains.
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                // triePos already points past the header, so with scanOrSelect -3 and triePos 12
                // the bytes sit at 12..14 and scanLimit is 15, where the next step is stored.
                int scanLimit = scanOrSelect * -1 + triePos;
                while (true) {
                    nextPos = pos + 1;
                    int byteValue = data[pos] & 0xff;
                    int nextTriePos = triePos + 1;
                    if (byteValue != trie[triePos]) {
                        return lastMatch;
                    }
                    boolean scanComplete = nextTriePos == scanLimit;
                    // Segments form a circular chain, so arriving back at head after a segment end
                    // means the buffer is exhausted.
                    if (nextPos == limit) {
                        Intrinsics.c(segment);
                        segment = segment.next;
                        Intrinsics.c(segment);
                        nextPos = segment.pos;
                        limit = segment.limit;
                        data = segment.data;
                        if (segment == head) {
                            // Input that runs out partway through a scan cannot be decided, so
                            // control jumps to the end-of-input result.
                            if (!scanComplete) {
                                break loop0;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // A select node lists scanOrSelect candidate bytes followed by the same number of
                // steps. A match at position i reads its step at i + scanOrSelect, and the
                // candidates are checked one by one.
                nextPos = pos + 1;
                int byteValue = data[pos] & 0xff;
                int selectLimit = triePos + scanOrSelect;
                while (true) {
                    // Every candidate was tried and none equals the byte.
                    if (triePos == selectLimit) {
                        return lastMatch;
                    }
                    if (byteValue == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.c(segment);
                            nextPos = segment.pos;
                            limit = segment.limit;
                            data = segment.data;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A non-negative step is an option index. A negative step -n continues matching at
            // trie position n with the next input byte.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        // Reached only when the input ended before a decision. It returns -2 when truncation is
        // selected and otherwise the last option recorded.
        if (selectTruncated) {
            return -2;
        }
        return lastMatch;
    }
}

package app.net.util;

import java.util.ArrayList;

/**
 * An IPv4 block given as "a.b.c.d/n" (a bare address is a /32): its network and broadcast
 * addresses, the conversions between dotted text, octets and numbers, and the split of an address
 * range into CIDR blocks.
 */
public final class IpRange {

    /** Network address (lowest address of the block), as a signed int. */
    public int first;
    /** Broadcast address (highest address of the block), as a signed int. */
    public int last;
    /**
     * When set, the network and broadcast addresses count as usable, so the low and high hosts are
     * first and last; otherwise they are first + 1 and last - 1 (none for a block of two or less).
     */
    public boolean isLittleEndian;

    public IpRange(String cidr) {
        String text = cidr.trim();
        int prefix = 32;
        int slash = text.indexOf('/');
        if (slash >= 0) {
            prefix = Integer.parseInt(text.substring(slash + 1).trim());
            text = text.substring(0, slash);
        }
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("Invalid prefix in " + cidr);
        }
        int address = toInt(text);
        int netmask = prefix == 0 ? 0 : (int) (0xFFFFFFFFL << (32 - prefix));
        this.first = address & netmask;
        this.last = this.first | ~netmask;
    }

    /** The four octets of an address, most significant first. */
    public static int[] toOctets(IpRange range, int address) {
        return new int[]{(address >>> 24) & 0xFF, (address >>> 16) & 0xFF, (address >>> 8) & 0xFF, address & 0xFF};
    }

    /** Dotted text of four octets. */
    public static String format(IpRange range, int[] octets) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < octets.length; i++) {
            if (i > 0) {
                builder.append('.');
            }
            builder.append(octets[i]);
        }
        return builder.toString();
    }

    /** The address "a.b.c.d" as a signed int; anything else throws IllegalArgumentException. */
    public static int toInt(String address) {
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid address " + address);
        }
        int value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part.trim());
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Invalid address " + address);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** The address "a.b.c.d" as an unsigned number (0 to 2^32 - 1). */
    public static long toLong(String address) {
        return toInt(address) & 0xFFFFFFFFL;
    }

    /** True when the address lies between the block's low and high host (see isLittleEndian). */
    public boolean isInRange(String address) {
        long value = toLong(address);
        long low = (isLittleEndian ? first : (last - first > 1 ? first + 1 : 0)) & 0xFFFFFFFFL;
        long high = (isLittleEndian ? last : (last - first > 1 ? last - 1 : 0)) & 0xFFFFFFFFL;
        return low <= value && value <= high;
    }

    /**
     * The fewest CIDR blocks ("a.b.c.d/n") that cover startAddress to endAddress inclusive, or null
     * when the range is empty or an address is invalid.
     */
    public static ArrayList<String> rangeToCidrs(String startAddress, String endAddress) {
        long start;
        long end;
        try {
            start = toLong(startAddress);
            end = toLong(endAddress);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (start > end) {
            return null;
        }
        ArrayList<String> cidrs = new ArrayList<>();
        while (start <= end) {
            // Largest block aligned at start that does not pass end.
            int size = start == 0 ? 32 : Long.numberOfTrailingZeros(start);
            if (size > 32) {
                size = 32;
            }
            while (size > 0 && start + (1L << size) - 1 > end) {
                size--;
            }
            cidrs.add(format(null, toOctets(null, (int) start)) + "/" + (32 - size));
            start += 1L << size;
        }
        return cidrs;
    }
}

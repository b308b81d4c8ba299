/*
 * Holds constant int arrays of attribute ids for lookup by other code; the arrays are public and
 * their elements can be written, so callers must treat them as read-only.
 */
package res.styleables;

/**
 * Attribute id arrays.
 */
public abstract class AttrIds
{

        public static final int[] attrsPrimary = { 0x010101A5, 0x0101031F, 0x01010647, 0x7F040030,
                        0x7F040270
        };

        public static final int[] attrsSecondary = { 0x7F040205, 0x7F040206, 0x7F040207,
                        0x7F040208, 0x7F040209,
                        0x7F04020A, 0x7F04020B
        };

        /**
         * Zero-length arrays stand for attribute sets with no entries.
         */
        public static final int[] attrsEmpty = {};
        public static final int[] attrsUnused = {};
        public static final int[] attrsPair = { 0x010101A5,
                        0x01010514
        };
}

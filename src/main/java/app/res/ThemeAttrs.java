package app.res;

public abstract class ThemeAttrs {
   /**
    * Public static array, so every user sees and shares this one instance.
    */
   public static final int[] ATTRS = new int[]{16842948, 16842987, 16842993, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969210, 2130969535, 2130969593, 2130969604};
}

package app.util.random;

import app.platform.SdkVersion;
import app.randomimpl.PlatformRandomProvider;

public abstract class RandomHolder {
   public static final BytesEncoder PROVIDER;

   public RandomHolder() {
   }

   public RandomHolder(int ignored) {
   }

   static {
      Integer sdkVersion = SdkVersion.value;
      BytesEncoder provider;
      // A null SDK version, like 34 or higher, selects PlatformRandomProvider.
      if (sdkVersion != null && sdkVersion < 34) {
         provider = new SecureRandomProvider();
      } else {
         provider = new PlatformRandomProvider();
      }

      PROVIDER = provider;
   }
}

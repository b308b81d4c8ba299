/*
 * Locale comparison that treats two locales as the same when their languages match and their
 * scripts, or failing that their countries, agree.
 */
package app.util2;

import app.locale.LocaleNormalizer;

import java.util.Locale;

public abstract class LocaleUtils {
   public static final Locale[] equivalentLocales = new Locale[]{new Locale("", ""), new Locale("", "")};

   public static Locale forLanguageTag(String languageTag) {
      return Locale.forLanguageTag(languageTag);
   }

   /**
    * Neither argument may be null. Equal locales are the same and different languages never are;
    * either locale matching an entry of equivalentLocales makes the result false.
    */
   public static boolean isSameLocale(Locale locale1, Locale locale2) {
      boolean result = true;
      if (locale1.equals(locale2)) {
         return result;
      } else if (!locale1.getLanguage().equals(locale2.getLanguage())) {
         return false;
      } else {
         Locale[] locales = equivalentLocales;
         int count = equivalentLocales.length;

         int index;
         for(index = 0; index < count; ++index) {
            if (locales[index].equals(locale1)) {
               return false;
            }
         }

         locales = equivalentLocales;
         count = equivalentLocales.length;

         for(index = 0; index < count; ++index) {
            if (locales[index].equals(locale2)) {
               return false;
            }
         }

         String script = LocaleNormalizer.getScript(LocaleNormalizer.maximize(LocaleNormalizer.fromLocale(locale1)));
         // Example: same language and different countries but matching scripts after maximize
         // returns true. When locale1 has no script, countries are compared only if locale1 has
         // one, so an empty country matches any.
         if (!script.isEmpty()) {
            return script.equals(LocaleNormalizer.getScript(LocaleNormalizer.maximize(LocaleNormalizer.fromLocale(locale2))));
         } else {
            String country = locale1.getCountry();
            if (!country.isEmpty()) {
               if (!country.equals(locale2.getCountry())) {
                  result = false;
               }
            }

            return result;
         }
      }
   }
}

package app.util.random;

import app.text.StringFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Gives each thread its own value: kind 0 a Random, 1 FALSE, any other kind a date format, since
 * SimpleDateFormat is not thread-safe.
 */
public final class ThreadLocalValue extends ThreadLocal {
   public final int kind;

   public ThreadLocalValue(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object initialValue() {
      switch(this.kind) {
      case 0:
         return new Random();
      case 1:
         return Boolean.FALSE;
      default:
         String pattern = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
         // Locale.US fixes English day and month names; non-lenient parsing rejects out-of-range
         // fields.
         SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
         format.setLenient(false);
         TimeZone zone = StringFormatter.GMT;
         format.setTimeZone(zone);
         return format;
      }
   }
}

package app.util.random;

import V2.h;

import java.util.Random;

/**
 * Returns the calling thread's own Random, created on first use per thread.
 */
public final class SecureRandomProvider extends BytesEncoder {
   public final ThreadLocalValue threadRandom = new ThreadLocalValue(0);

   @Override
   public final Random getRandom() {
      Object random = this.threadRandom.get();
      h.e(random, "get(...)");
      return (Random)random;
   }
}

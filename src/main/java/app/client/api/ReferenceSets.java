package app.client.api;

import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Holds no state; its static block runs once, at class initialization.
 */
public abstract class ReferenceSets {
   static {
      Collections.newSetFromMap(new WeakHashMap());
   }
}

package app.task;

import app.client.api.ClientOptions;
import app.settings.ObjectChecks;
import app.util4.MultiTypeHolder;

import java.util.Arrays;

/**
 * Key built from client, featureType and key; the hash is taken once in the constructor, so these
 * fields must stay as given.
 */
public final class ClientKey {
   public final int hash;
   public final MultiTypeHolder client;
   public final ClientOptions featureType;
   public final String key;

   public ClientKey(MultiTypeHolder client, ClientOptions featureType, String key) {
      this.client = client;
      this.featureType = featureType;
      this.key = key;
      Object[] parts = new Object[]{client, featureType, key};
      // Arrays.hashCode treats a null part as 0, so any part may be null here.
      int hash = Arrays.hashCode(parts);
      this.hash = hash;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = false;
      if (other == null) {
         return result;
      } else if (other == this) {
         return true;
      } else if (!(other instanceof ClientKey)) {
         return result;
      } else {
         ClientKey otherKey = (ClientKey)other;
         MultiTypeHolder ownClient = this.client;
         MultiTypeHolder otherClient = otherKey.client;
         // Equality needs all three parts equal, the same parts that are hashed, so equal keys
         // always share a hash code.
         boolean clientsEqual = ObjectChecks.areEqual(ownClient, otherClient);
         if (clientsEqual) {
            ClientOptions ownType = this.featureType;
            ClientOptions otherType = otherKey.featureType;
            boolean typesEqual = ObjectChecks.areEqual(ownType, otherType);
            if (typesEqual) {
               String ownKey = this.key;
               String otherKeyValue = otherKey.key;
               boolean keysEqual = ObjectChecks.areEqual(ownKey, otherKeyValue);
               if (keysEqual) {
                  result = true;
                  return result;
               }
            }

            return result;
         } else {
            return result;
         }
      }
   }

   @Override
   public final int hashCode() {
      return this.hash;
   }
}

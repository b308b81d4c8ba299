package app.client.api;

import app.signing.FeatureDescriptor;

public final class MissingFeatureException extends UnsupportedOperationException {
   public final FeatureDescriptor feature;

   public MissingFeatureException(FeatureDescriptor feature) {
      this.feature = feature;
   }

   @Override
   public final String getMessage() {
      // String.valueOf turns a null feature into "Missing null".
      return "Missing ".concat(String.valueOf(this.feature));
   }
}

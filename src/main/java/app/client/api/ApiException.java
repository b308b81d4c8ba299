package app.client.api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
   public final Status status;

   public ApiException(Status status) {
      // A null b leaves the message ending in ": ".
      super(status.a + ": " + (status.b == null ? "" : status.b));
      this.status = status;
   }
}

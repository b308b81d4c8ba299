/*
 * Cancellation flag with one listener; setting a listener waits out any delivery in progress and,
 * if cancellation already happened, calls the new listener at once.
 */
package app.util2;

public final class CancelSignal {
   public boolean cancelled;
   public boolean inUse;
   public CancelListener onCancelListener;

   public final void setOnCancelListener(CancelListener onCancelListener) {
      synchronized (this) {
         // wait until a cancellation that is being delivered has finished
         while (this.inUse) {
            try {
               this.wait();
            } catch (InterruptedException e) {
            }
         }

         if (this.onCancelListener != onCancelListener) {
            this.onCancelListener = onCancelListener;
            if (!this.cancelled || onCancelListener == null) {
               return;
            }
         } else {
            return;
         }
      }

      // Called after leaving the synchronized block so listener code does not run while holding
      // this object's lock.
      onCancelListener.onCancel();
   }
}

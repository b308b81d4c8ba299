package app.task;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.client.api.ApiClient;
import app.client.api.ApiException;
import app.listener.ListenerHolder;
import app.signing.FeatureDescriptor;
import app.tasks.ResultSource;
import app.util4.CallTracker;
import app.util4.MultiTypeHolder;

import com.google.android.gms.common.api.Status;

/**
 * One task class for two operations: kind 0 registers a listener registration, any other kind
 * unregisters by key. Super receives type 3 for registering, 4 for unregistering.
 */
public final class ServiceCallTask extends ApiCall {
   public final ResultSource callback;
   // 0 registers the target registration, any other value unregisters the target key.
   public int kind;
   public Object target;

   public ServiceCallTask(int type, ResultSource callback) {
      super(type);
      this.callback = callback;
   }

   public ServiceCallTask(ListenerRegistration registration, ResultSource callback) {
      this(3, callback);
      this.kind = 0;
      this.target = registration;
   }

   public ServiceCallTask(TransKeyListener key, ResultSource callback) {
      this(4, callback);
      this.kind = 1;
      this.target = key;
   }

   private final void trackRegistration(CallTracker tracker, boolean flag) {
   }

   private final void trackUnregistration(CallTracker tracker, boolean flag) {
   }

   @Override
   public final FeatureDescriptor[] getRequiredFeatures(ClientConnection connection) {
      ListenerRegistration registration;
      // Both branches end by returning null, so this task declares no required features.
      switch(this.kind) {
      case 0:
         registration = (ListenerRegistration)this.target;
         MultiTypeHolder holder = registration.registerPart;
         // getClass throws NullPointerException here if registerPart is null.
         holder.getClass();
         break;
      default:
         registration = (ListenerRegistration)connection.listeners.get((TransKeyListener)this.target);
      }

      return null;
   }

   @Override
   public final boolean autoResolvesMissingFeatures(ClientConnection connection) {
      switch(this.kind) {
      case 0:
         ListenerRegistration registration = (ListenerRegistration)this.target;
         MultiTypeHolder holder = registration.registerPart;
         holder.getClass();
         return true;
      default:
         // Unregistering auto-resolves only while the key is still registered on this connection.
         return (ListenerRegistration)connection.listeners.get((TransKeyListener)this.target) != null;
      }
   }

   @Override
   public final void onFailure(Status status) {
      ApiException error = new ApiException(status);
      this.callback.setError(error);
   }

   @Override
   public final void onException(RuntimeException error) {
      this.callback.setError(error);
   }

   @Override
   public final void run(ClientConnection connection) throws DeadObjectException {
      // A dead binder is reported to the callback and also rethrown to the caller of run; other
      // remote and runtime errors are only reported.
      try {
         this.runCall(connection);
      } catch (DeadObjectException e) {
         Status status = ApiCall.toStatus(e);
         this.onFailure(status);
         throw e;
      } catch (RemoteException e) {
         Status status = ApiCall.toStatus(e);
         this.onFailure(status);
      } catch (RuntimeException e) {
         this.onException(e);
      }

   }

   @Override
   public final void track(CallTracker tracker, boolean flag) {
      switch(this.kind) {
      case 0:
      default:
      }
   }

   public final void runCall(ClientConnection connection) throws RemoteException {
      Object key;
      ResultSource callback;
      switch(this.kind) {
      case 0:
         MultiTypeHolder holder = ((ListenerRegistration)this.target).registerPart;
         ApiClient client = connection.client;
         callback = this.callback;
         ((RegistrationMethods)holder.secondary).register.execute(client, callback);
         key = ((ListenerHolder)((ListenerRegistration)this.target).registerPart.primary).key;
         // A null key keeps the registration out of the map, so it cannot later be unregistered by
         // key.
         if (key != null) {
            connection.listeners.put((TransKeyListener)key, (ListenerRegistration)this.target);
         }
         break;
      default:
         // Removed before the remote call, so a repeated unregister for the same key finds nothing
         // and reports FALSE.
         ListenerRegistration registration = (ListenerRegistration)connection.listeners.remove((TransKeyListener)this.target);
         callback = this.callback;
         if (registration != null) {
            ApiClient registeredClient = connection.client;
            ((RegistrationMethods)registration.unregisterPart.primary).unregister.execute(registeredClient, callback);
            ListenerHolder listenerHolder = (ListenerHolder)registration.registerPart.primary;
            // Clears listener and key once unregistered, so the holder keeps no references to
            // them.
            listenerHolder.listener = null;
            listenerHolder.key = null;
         } else {
            // Unknown key: the callback gets FALSE with no remote call.
            Boolean result = Boolean.FALSE;
            callback.setResult(result);
         }
      }

   }
}

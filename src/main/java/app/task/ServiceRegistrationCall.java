package app.task;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.client.api.ApiClient;
import app.client.api.ApiException;
import app.client.api.ResolutionRequiredException;
import app.signing.FeatureDescriptor;
import app.tasks.CompletionListener;
import app.tasks.ExecutorDefaults;
import app.tasks.ResultSource;
import app.tasks.TaskState;
import app.util4.CallTracker;
import app.util4.MultiHolder;

import com.google.android.gms.common.api.Status;

import java.util.Map;

/**
 * Runs one call definition against the connected client and reports the result or error through
 * callback.
 */
public final class ServiceRegistrationCall extends ApiCall {
   public final ResultSource callback;
   public final CallDefinition call;
   public final ExceptionMapper mapper;

   public ServiceRegistrationCall(int type, CallDefinition call, ResultSource callback, ExceptionMapper mapper) {
      super(type);
      this.callback = callback;
      this.call = call;
      this.mapper = mapper;
      // Type 2 marks best-effort write calls, which may not auto-resolve missing features; such a
      // combination is rejected at construction.
      if (type == 2 && call.autoResolve) {
         throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
      }
   }

   @Override
   public final FeatureDescriptor[] getRequiredFeatures(ClientConnection connection) {
      return (FeatureDescriptor[])this.call.features;
   }

   @Override
   public final boolean autoResolvesMissingFeatures(ClientConnection connection) {
      return this.call.autoResolve;
   }

   @Override
   public final void onFailure(Status status) {
      this.mapper.getClass();
      ApiException error;
      // A status with c set becomes ResolutionRequiredException; otherwise a plain ApiException.
      if (status.c != null) {
         error = new ResolutionRequiredException(status);
      } else {
         error = new ApiException(status);
      }

      this.callback.setError(error);
   }

   @Override
   public final void onException(RuntimeException error) {
      this.callback.setError(error);
   }

   @Override
   public final void run(ClientConnection connection) throws DeadObjectException {
      ResultSource callback = this.callback;
      try {
         CallDefinition call = this.call;
         ApiClient client = connection.client;
         ((RemoteCall)((CallDefinition)call.delegate).delegate).execute(client, callback);
      } catch (DeadObjectException e) {
         // Dead binder is rethrown without touching the callback, unlike other remote errors,
         // which fail it.
         throw e;
      } catch (RemoteException e) {
         this.onFailure(ApiCall.toStatus(e));
      } catch (RuntimeException e) {
         callback.setError(e);
      }
   }

   @Override
   public final void track(CallTracker tracker, boolean flag) {
      Map pendingCalls = (Map)tracker.pendingCalls;
      ResultSource callback = this.callback;
      Boolean value = flag;
      // Records the callback as pending under flag, then queues a completion listener on the
      // default executor.
      pendingCalls.put(callback, value);
      MultiHolder holder = new MultiHolder(tracker, callback);
      TaskState task = callback.task;
      task.getClass();
      CallbackExecutor executor = ExecutorDefaults.DEFAULT;
      CompletionListener listener = new CompletionListener(executor, holder);
      task.listeners.enqueue(listener);
      task.notifyListeners();
   }
}

package app.client.api;

import app.config.AppSettings;
import app.settings.AccountAccess;
import app.settings.PatternMatcher;
import app.signing.FeatureDescriptor;

import java.util.Set;

/**
 * Contract for a remote-service client: connect and disconnect, plus queries for scopes, features,
 * sign-in and minimum APK version.
 */
public interface ApiClient {
   void connect();

   void disconnect(AppSettings settings);

   void disconnectNow();

   void getRemoteService(AccountAccess access, Set scopes);

   Set getScopes();

   void setAttributionTag(String tag);

   void setCallbackHandler(PatternMatcher handler);

   boolean isConnected();

   boolean isConnecting();

   String getEndpointPackageName();

   FeatureDescriptor[] getAvailableFeatures();

   boolean requiresSignIn();

   int getMinApkVersion();
}

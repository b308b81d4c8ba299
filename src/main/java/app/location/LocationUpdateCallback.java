package app.location;

import V2.h;

import android.location.Location;
import android.util.Log;

import app.locationapi.LocationResultListener;
import app.model.LocationReport;
import app.settings2.LoginPrefs;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.nl.emergency.LocationService;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Turns each delivered location into a report with the login id, logs it as JSON and launches a
 * background coroutine with it.
 */
public final class LocationUpdateCallback extends LocationResultListener {
   public final LocationService service;

   public LocationUpdateCallback(LocationService service) {
      this.service = service;
   }

   @Override
   public final void onLocationResult(LocationResult result) {
      h.f(result, "result");
      // With no locations in the result, nothing is logged or launched.
      for (Location location : (List<Location>)result.a) {
         LocationService service = this.service;
         String tag = service.tag;
         Log.d(tag, "서비스 위치 전송");
         // Coordinates go out as String.valueOf text, so 37.5 becomes "37.5".
         LocationReport report = new LocationReport(LoginPrefs.INSTANCE.getLoginId(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
         StringBuilder builder = new StringBuilder("request - ");
         Gson gson = new Gson();
         Class type = report.getClass();
         StringWriter writer = new StringWriter();

         try {
            gson.toJson(report, type, gson.newJsonWriter(writer));
         } catch (IOException e) {
            throw new JsonIOException(e);
         }

         Log.d(tag, builder.append(writer.toString()).toString());
         BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new Markers(report, service));
      }
   }
}

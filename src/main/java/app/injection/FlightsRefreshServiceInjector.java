/*
 * Fills the dependency fields of a FlightsRefreshService through static setters that assign
 * straight to the given instance. The setters need no call order and do no validation. Each one
 * replaces the current value, null included.
 */
package app.injection;

import android.app.NotificationManager;

import app.services.ServiceLauncher;

import app.sync.FlightSyncManager;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;

/**
 * This class writes the service's fields from outside the service's package, which works only
 * because those fields are public. Parameter names do not always match the fields they fill.
 */
public final class FlightsRefreshServiceInjector {
  public static void setServiceApiRequest(FlightsRefreshService instance,
      GalsatiaApiRequest apiRequest) {
    instance.api = apiRequest;
  }

  public static void setServiceDatabase(FlightsRefreshService instance, AppDatabase database) {
    instance.db = database;
  }

  public static void setServiceRepository(FlightsRefreshService instance,
      FlightSyncManager repository) {
    instance.flightsObservables = repository;
  }

  public static void setServiceNotificationManager(FlightsRefreshService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void setServiceHelper(FlightsRefreshService instance, ServiceLauncher helper) {
    instance.serviceStarter = helper;
  }
}

/*
 * Assigns collaborators to a BaseAssetsDownloadWorker by writing straight into its fields, using
 * one static setter per field. Nothing is checked or kept here. Each call overwrites that field on
 * the given instance, so a later call, even with null, replaces an earlier value.
 */
package app.injection;

import android.app.NotificationManager;

import app.sync.AssetManager;

import okhttp3.OkHttpClient;

import app.notifications.scheduler.SystemNotificationHelper;

import app.storage.MapFilePaths;

import app.itinerary.ItineraryTaskManager;

import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.flights.services.BaseAssetsDownloadWorker;

/**
 * This class holds only static setters. Because it sits in a different package from the worker,
 * every field it writes must be public on that class.
 */
public final class BaseAssetsDownloadWorkerInjector {
  public static void setWorkerAssetsStore(BaseAssetsDownloadWorker instance,
      AssetManager assetsStore) {
    instance.assetStore = assetsStore;
  }

  public static void setWorkerDatabase(BaseAssetsDownloadWorker instance, AppDatabase database) {
    instance.db = database;
  }

  /**
   * The setter and parameter names differ from the field each one fills, so match setters to
   * fields by the assignment, not by the name.
   */
  public static void setWorkerCache(BaseAssetsDownloadWorker instance, ItineraryTaskManager cache) {
    instance.downloadTaskManager = cache;
  }

  public static void setWorkerRepository(BaseAssetsDownloadWorker instance, MapFilePaths repository) {
    instance.internalFileUtils = repository;
  }

  public static void setWorkerNotificationManager(BaseAssetsDownloadWorker instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void setWorkerSettings(BaseAssetsDownloadWorker instance, OkHttpClient settings) {
    instance.okHttpClient = settings;
  }

  public static void setWorkerSyncHelper(BaseAssetsDownloadWorker instance,
      SystemNotificationHelper syncHelper) {
    instance.downloadTracker = syncHelper;
  }
}

/*
 * Stores a ViewModelFactory for SettingsViewModel in a SettingsActivity's
 * viewModelInjectionFactory field from code outside the activity.
 */
package settings.setters;

import app.itinerary3.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.settings.SettingsViewModel;
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity;

public final class SettingsActivitySetters {
    public static void setViewModelProvider(SettingsActivity activity, ViewModelFactory<SettingsViewModel> value) {
        // A plain field write with no null check, so a later assignment replaces this one.
        activity.viewModelInjectionFactory = value;
    }
}

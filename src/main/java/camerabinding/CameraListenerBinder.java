/*
 * Stores the given JournalViewModel factory in the fragment's viewModelInjectionFactory field,
 * replacing any earlier value; a null argument is stored as is.
 */
package camerabinding;

import app.itinerary3.ViewModelFactory;

import journal.viewmodel.JournalViewModel;

import galsatia.pgs.com.galsatia.features.journals.camera.CameraListenerFragment;

public final class CameraListenerBinder {
  public static void setResultCallback(CameraListenerFragment $this,
      ViewModelFactory<JournalViewModel> callback) {
    $this.viewModelInjectionFactory = callback;
  }
}

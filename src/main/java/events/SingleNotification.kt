package events

import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM

/** Posted on the EventBus when a scheduled (timed or GPS) notification fires while the app is visible. */
class SingleNotification(val itineraryId: Long, val notificationVM: NotificationVM)

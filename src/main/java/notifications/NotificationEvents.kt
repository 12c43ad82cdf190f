package notifications

// The notification events live in package events; these names point at the same classes.
typealias AutoOpeningNotificationEvent = events.AutoOpeningNotificationEvent
typealias FlightReminderEvent = events.FlightReminderEvent
typealias FlightUpdateNotification = events.FlightUpdateNotification
typealias GeneralNotification = events.GeneralNotification
typealias MessagingNotification = events.MessagingNotification
typealias SingleNotification = events.SingleNotification

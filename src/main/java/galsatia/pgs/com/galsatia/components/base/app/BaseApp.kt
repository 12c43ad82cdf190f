package galsatia.pgs.com.galsatia.components.base.app

/** The application class (isActive, isUpgradingDatabase(), getInstance()). */
typealias BaseApp = app.core.GalsatiaApplication

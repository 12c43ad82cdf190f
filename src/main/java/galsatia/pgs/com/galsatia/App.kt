package galsatia.pgs.com.galsatia

import core.BaseApplication

/**
 * Application class; all behaviour comes from BaseApplication.
 */
class App : BaseApplication()

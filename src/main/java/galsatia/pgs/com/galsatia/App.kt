/*
 * Declares an empty subclass of the imported base application class, inheriting all behavior.
 */
package galsatia.pgs.com.galsatia

import app.core.GalsatiaApplication as BaseApplication

class App : BaseApplication()

/*
 * Lists five menu kinds with no attached data.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

enum class MenuType {
    MAIN,
    DAILY,
    DIRECTORY,
    VOUCHERS,
    ACTIVITIES
}

/*
 * Operator kinds; STAY turns on the passcode skip button and hotel header.
 */
package galsatia.pgs.com.galsatia.features.login

enum class OperatorType {
    TOUR_ONLY,
    STAY;
}

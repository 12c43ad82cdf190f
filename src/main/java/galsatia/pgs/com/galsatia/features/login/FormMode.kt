/*
 * Lists the login form steps, each carrying a fixed Short code from 1 to 4.
 */
package galsatia.pgs.com.galsatia.features.login

enum class FormMode constructor(val value: Short) {
    DETAILS(1),
    DATES(2),
    PASSCODE(3),
    REQUIRED_PERSONAL_DETAILS(4);

}

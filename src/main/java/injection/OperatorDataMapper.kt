/*
 * Builds OperatorData from a response and a caller-supplied code: a null operatorId gives
 * TOUR_ONLY, any id gives STAY, and a null autoLogin becomes false.
 */
package injection

import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse
import galsatia.pgs.com.galsatia.features.login.OperatorData
import galsatia.pgs.com.galsatia.features.login.OperatorType

fun OperatorTypeResponse.toOperatorData(operatorCode: String) = OperatorData(
        code = operatorCode,
        type = if (this.operatorId == null) OperatorType.TOUR_ONLY else OperatorType.STAY,
        defaultPasscode = this.defaultPasscode,
        autoLogin = this.autoLogin ?: false
)

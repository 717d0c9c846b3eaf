/*
 * Lists the outcomes of a hint request: approval with remaining and cap counts, an error message,
 * or one of four fixed refusals.
 */
package com.welrario.gangugu.data.online

sealed class QuickHintApiResult {
    data class Approved(val remaining: Int, val cap: Int) : QuickHintApiResult()
    data class Error(val message: String) : QuickHintApiResult()
    object MatchNotFound : QuickHintApiResult()
    object NotInMatch : QuickHintApiResult()
    object InsufficientConsumable : QuickHintApiResult()
    object MatchLimitReached : QuickHintApiResult()
}

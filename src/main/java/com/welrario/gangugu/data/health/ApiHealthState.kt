package com.welrario.gangugu.data.health

/**
 * Snapshot of the health state of the game API, derived from periodic probes
 * of the server's HTTP `/health` endpoint plus externally reported failures.
 */
sealed class ApiHealthState {
    /** Initial state, or no health URL could be derived. */
    object Unknown : ApiHealthState()

    /** Server reports healthy and was reached successfully. */
    object Healthy : ApiHealthState()

    /** Server could not be reached, or answered with an unexpected response. */
    data class Unreachable(val message: String) : ApiHealthState()

    /** Server answered with a 5xx error. */
    data class Degraded(val message: String) : ApiHealthState()
}

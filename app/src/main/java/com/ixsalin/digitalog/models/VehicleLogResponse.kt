/*
 * Pairs a single VehicleLog with a Boolean status flag.
 */
package com.ixsalin.digitalog.models

data class VehicleLogResponse(
    var `data`: VehicleLog,
    var status: Boolean
) {
}

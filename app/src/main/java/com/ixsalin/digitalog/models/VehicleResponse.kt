/*
 * Pairs one Vehicle with a status flag; both fields stay mutable.
 */
package com.ixsalin.digitalog.models

data class VehicleResponse(
    var `data`: Vehicle,
    var status: Boolean
) {
}

package com.ixsalin.digitalog.utl

/**
 * A vehicle location of EndPoints.loadVehicleLocation (trip from/to).
 */
data class VehicleLastLocationModel(val id: String, val name: String)

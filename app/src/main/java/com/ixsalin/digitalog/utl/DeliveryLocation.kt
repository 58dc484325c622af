package com.ixsalin.digitalog.utl

/**
 * A delivery location of EndPoints.loadDeliveryLocationmaster.
 */
data class DeliveryLocation(val id: String, val name: String)

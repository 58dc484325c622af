package com.ixsalin.digitalog.utl

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Date and time as the trip form shows them; FormVechicleActivity parses the same pattern back.
 */
object datetime {
    fun currentDateTime(): String {
        return SimpleDateFormat("dd/MM/yyyy h:mm a").format(Date())
    }
}

/*
 * Pairs a header record with a details record to form one service-request save payload.
 */
package com.ixsalin.digitalog.models

data class SaveServiceRequest(
    var header : ServiceRequesSavetModel,
    var details : ServiceRequestDetailsModel
    )

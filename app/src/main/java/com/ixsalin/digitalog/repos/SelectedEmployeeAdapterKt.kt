package com.ixsalin.digitalog.repos

/**
 * Request code SelectedEmployeeAdapter sends when an employee row's close is tapped.
 */
public val NEW_REQUEST_EMPLOYEE_SELECT=342

package com.ixsalin.digitalog.repos

/**
 * Request code sent with the position when an open log's switch is turned on.
 */
public val LOG_ADAPTER_EDIT=2020

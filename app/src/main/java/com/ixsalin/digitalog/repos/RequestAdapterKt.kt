package com.ixsalin.digitalog.repos

/**
 * Sent by RequestAdapter with a position when textViewAddnew is tapped; the PDF code is for
 * textViewPDFbutton.
 */
public val Request_Request_CODE_ADD=234

public val Request_Request_CODE_PDF=235

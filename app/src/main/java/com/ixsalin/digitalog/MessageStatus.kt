/*
 * Enumerates three message kinds: Error, Info and Success.
 */
package com.ixsalin.digitalog

public enum class MessageStatus{
    Error,
    Info,
    Success

}

/*
 * Enumerates four loading states: Loading, Error, Success and NoAction.
 */
package com.ixsalin.digitalog

enum class LoadingStatus {
    Loading,
    Error,
    Success,
    NoAction
}

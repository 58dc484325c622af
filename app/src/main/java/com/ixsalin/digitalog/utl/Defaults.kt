package com.ixsalin.digitalog.utl

/**
 * Category id that AssetSelectActivity preselects (compared with the category id as text).
 */
const val DEFAULT_ASSET_CATEGORY = "1"

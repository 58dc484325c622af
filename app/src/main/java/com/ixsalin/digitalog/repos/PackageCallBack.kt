/*
 * Receives brand tile taps; ImsTypeListAdapater calls it with the position and "type".
 */
package com.ixsalin.digitalog.repos

interface PackageCallBack
{
    fun onPackageBrandClicked(position: Int, type: String)
}

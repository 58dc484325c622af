/*
 * Callback through which a main menu reports a tapped item's position and type.
 */
package com.ixsalin.digitalog.repos

interface MainMenuCallBack
{
    fun onMainMenuClick(position: Int, type: Int)
}

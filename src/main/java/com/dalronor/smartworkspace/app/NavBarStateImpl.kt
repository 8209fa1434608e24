/*
 * Implements NavBarState with no members of its own.
 */
package com.dalronor.smartworkspace.app

import com.dalronor.core.NavBarState

class NavBarStateImpl : NavBarState

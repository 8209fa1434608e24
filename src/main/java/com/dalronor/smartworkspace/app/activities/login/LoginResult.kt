/*
 * Names the two outcomes of a login: successful or failed.
 */
package com.dalronor.smartworkspace.app.activities.login

enum class LoginResult { SUCCESSFUL, FAILED }

/*
 * BaseHttpException with the fixed message "login required", so callers see it as an IOException.
 */
package com.lib.remote.exception

class LoginRequiredException : BaseHttpException("login required")

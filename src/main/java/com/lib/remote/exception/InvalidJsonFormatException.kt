/*
 * BaseHttpException with the fixed message "invalid json format", so callers see it as an
 * IOException.
 */
package com.lib.remote.exception

class InvalidJsonFormatException : BaseHttpException("invalid json format")

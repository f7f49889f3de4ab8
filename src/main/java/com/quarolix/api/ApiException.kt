/*
 * IOException whose message reads "code (status): message"; only code is kept as a property.
 */
package com.quarolix.api

import java.io.IOException

class ApiException(val code: String, status: Int, message: String) :
    IOException("$code ($status): $message")

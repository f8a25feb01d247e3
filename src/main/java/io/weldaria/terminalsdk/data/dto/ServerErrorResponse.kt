/*
 * Pairs a status code with lists of message strings grouped under string keys.
 */
package io.weldaria.terminalsdk.data.dto

data class ServerErrorResponse(val statusCode: Int, val message: Map<String, List<String>>)

/*
 * A refused or failed request: the server's reason, or "network error: ..." when it was not reached.
 */
package net

class RequestError(val message: String)

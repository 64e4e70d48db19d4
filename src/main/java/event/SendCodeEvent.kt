/*
 * Result of a verification-code request, posted on EventBus: "send_code.success" or
 * "send_code.failed".
 */
package event

class SendCodeEvent(val result: String)

package com.obtalio.core.network.redemption

import android.util.Log
import com.obtalio.core.network.dto.RedeemResultDto

/**
 * Every way redeeming a code can end, named for the screen's decision.
 *
 * The outcome string the server sends is the API's own vocabulary (`code_not_ready`,
 * `device_banned`, ...) - so it is translated once, here. An outcome the server sends that is
 * not known here lands as [Failed] (see [of]).
 */
sealed interface RedeemOutcome {
  /** It worked. */
  data class Activated(val deviceName: String?, val expiresAt: String?) : RedeemOutcome
  data object Lifetime : RedeemOutcome
  data object AlreadyUsed : RedeemOutcome
  data object WrongProduct : RedeemOutcome
  data object DeviceSuspended : RedeemOutcome
  data object NoDevice : RedeemOutcome
  data object Invalid : RedeemOutcome

  /** The server answered that the code is not ready yet. */
  data object NotReady : RedeemOutcome

  /**
   * Never produced by [of]; no server outcome string maps here.
   */
  data object Offline : RedeemOutcome

  /** Also the answer for an outcome the server sent that is not known here. */
  data object Failed : RedeemOutcome

  /**
   * Never produced by [of]; no server outcome string maps here.
   */
  data object SignedOut : RedeemOutcome

  /**
   * Never produced by [of]; no server outcome string maps here.
   */
  data object TooManyAttempts : RedeemOutcome

  companion object {
    /** The server's vocabulary, translated once. Unknown ⇒ [Failed], loudly, in the log too. */
    fun of(result: RedeemResultDto): RedeemOutcome =
        when (result.outcome) {
          // Matching is exact and case-sensitive, so "Activated" would land in Failed. Both fields
          // pass through as sent, nulls included.
          WIRE_ACTIVATED -> Activated(result.deviceName, result.expiresAt)
          WIRE_LIFETIME -> Lifetime
          WIRE_ALREADY_USED -> AlreadyUsed
          WIRE_WRONG_PRODUCT -> WrongProduct
          // The server's "banned" is presented to the screen as suspended.
          WIRE_BANNED -> DeviceSuspended
          WIRE_NO_DEVICE -> NoDevice
          WIRE_NOT_READY -> NotReady
          WIRE_INVALID -> Invalid
          else -> {
            // Logged at error level so an unmapped outcome shows in the log, not only as a generic
            // failure.
            Log.e(TAG, "Unrecognised activation outcome `${result.outcome}`")
            Failed
          }
        }

    // The server's outcome strings.
    private const val WIRE_ACTIVATED = "activated"
    private const val WIRE_LIFETIME = "lifetime"
    private const val WIRE_ALREADY_USED = "already_used"
    private const val WIRE_WRONG_PRODUCT = "wrong_product"
    private const val WIRE_BANNED = "device_banned"
    private const val WIRE_NO_DEVICE = "no_device"
    private const val WIRE_NOT_READY = "code_not_ready"
    private const val WIRE_INVALID = "invalid_code"

    private const val TAG = "RedeemOutcome"
  }
}

/*
 * Signals a failure in a hospital information system interface, with a reason code that tells
 * callers where it failed and an optional cause.
 */
package com.miroria.api.framework;

/** A hospital information system interface failed; the reason code says where. */
public class HISInterfaceException extends Exception {
  private static final long serialVersionUID = 1L;

  public enum ReasonCode {
    NO_CONNECTIVITY_TO_EXCHANGE,
    MIRORIA_H7E_CONN_FAILURE,
    H7E_INTERNAL_ERROR,
    INVALID_RESPONSE_FROM_HIS,
    MIRORIA_INTERNAL_ERROR
  }

  /**
   * Set by both constructors and never changed afterwards.
   */
  private final ReasonCode reasonCode;

  public HISInterfaceException(ReasonCode reasonCode, String message) {
    super(message);
    this.reasonCode = reasonCode;
  }

  public HISInterfaceException(ReasonCode reasonCode, String message, Throwable cause) {
    super(message, cause);
    this.reasonCode = reasonCode;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }
}

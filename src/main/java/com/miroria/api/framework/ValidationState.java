package com.miroria.api.framework;

/** Whether an exam has been validated, and whether it changed after that. */
public enum ValidationState {
  NOT_VALIDATED, VALIDATED, VALIDATE_MODIFIED
}

package com.miroria.api.framework;

/** Whether exams are validated: never, always, or as the application decides for each exam. */
public enum ValidationActivationPolicy {
  VALIDATION_DISABLED, VALIDATION_ENABLED, VALIDATE_ENABLED_DEPENDS
}

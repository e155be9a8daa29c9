/*
 * Gates event listener registration by event type, approving a registration exactly when the type
 * is a DiaryEvent.DiaryEventType and disregarding the listener.
 */
package com.miroria.api.diary.source;

import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventRegistrationValidator;
import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.diary.DiaryEvent;

/**
 * Accepts listener registrations only for diary event types.
 */
final class DiaryEventRegistrationValidator implements MiroriaEventRegistrationValidator {

    @Override
    public boolean validateEventListenerRegistration(MiroriaEventType typeClass, MiroriaEventListener o) {
        // A null type fails instanceof, so that registration is refused.
        return typeClass instanceof DiaryEvent.DiaryEventType;
    }

}

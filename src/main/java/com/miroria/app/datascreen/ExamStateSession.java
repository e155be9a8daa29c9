/*
 * Defers exam-state validation until authentication succeeds. The session keeps the dialog and the
 * list of new states given at construction. When the framework reports an authenticated session,
 * it passes that list to the dialog's validateExams.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.accesscontrol.AbstractAuthenticationSession;

import java.util.ArrayList;

/**
 * Session that validates the new exam states once authenticated.
 */

class ExamStateSession extends AbstractAuthenticationSession
  {
    final ArrayList newExamStateList;

    final QuickValidateDialog owner;

    ExamStateSession (QuickValidateDialog owner, ArrayList newExamStateList)
    {
        this.owner = owner;
        this.newExamStateList = newExamStateList;
    }

  /** Answers authentication */        

  public void authenticatedSession ()
    {
        owner.validateExams (newExamStateList);
    }
  }

package com.miroria.app.workstats.dkaudit;

/**
 * One row of the details sheet of the Danish audit: the values read for a case, and the
 * state and result found for it afterwards.
 */
class AuditRow
{
    final DanishAudit audit;
    int id;
    int group;
    String label;
    float ratio;
    int count;
    float score;
    int kind;
    int flag;
    float value;
    float amount;
    /** 0 nothing found yet, 1 a first answer, 2 the result is known */
    int state;
    int result;

    AuditRow(DanishAudit audit)
    {
        this.audit = audit;
    }
}

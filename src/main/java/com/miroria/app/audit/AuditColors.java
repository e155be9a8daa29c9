package com.miroria.app.audit;

import java.awt.Color;

/** Colours shared by the audit charts. */
class AuditColors
{
    static Color fadeColor = new Color(200, 215, 235);
}

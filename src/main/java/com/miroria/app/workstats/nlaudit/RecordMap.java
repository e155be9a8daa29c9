package com.miroria.app.workstats.nlaudit;

import java.util.LinkedHashMap;

/**
 * The records of one run of the NL audit, each under its flags.
 */
class RecordMap extends LinkedHashMap<FlagSink, AuditRecord>
{
    private static final long serialVersionUID = 1L;
}

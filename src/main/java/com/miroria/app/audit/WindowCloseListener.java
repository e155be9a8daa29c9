package com.miroria.app.audit;

/** The four marker tabs of the MoM monitor; the ordinal selects the statistics column of SampleStats. */
enum WindowCloseListener
{
    VALUE, RISK, AREA, VOLUME
}

package com.miroria.app.audit2;

import com.miroria.app.audit.DataArray;

/** Source of the biometry audit's items. */
public interface AuditSource
{
    void getData(DataArray list);
}

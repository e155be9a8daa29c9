package com.miroria.api.framework.plugin;

/**
 * <p>A <b>LicenseActivatedModule</b> is a license controlled module.
 * {@link #getLicenseIdentifier} returns the identifier of the license that controls it.</p>
 */
public interface LicenseActivatedModule
{
    public abstract String getLicenseIdentifier();
}

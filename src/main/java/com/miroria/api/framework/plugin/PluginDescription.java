/*
 * Extends the basic plugin description with the owning application's id and version and a class
 * loader field, which stays null unless set. The no-argument constructor gives an empty owner id
 * and an empty VersionNumber.
 */
package com.miroria.api.framework.plugin;

import com.miroria.api.framework.plugin.handler.BasicPluginDescription;
import com.miroria.api.utils.VersionNumber;

public class PluginDescription
        extends BasicPluginDescription {
    public String ownerApplication;
    public VersionNumber ownAppVersion;
    public ClassLoader clssLoader;

    public PluginDescription() {
        this.ownerApplication = "";
        this.ownAppVersion = new VersionNumber();
    }

    public PluginDescription(BasicPluginDescription pd, String ownerId, String ownerApp, VersionNumber ownerAppVers) {
        super(pd, ownerId);
        this.ownerApplication = "";
        this.ownAppVersion = new VersionNumber();
        this.ownerApplication = ownerApp;
        // A null owner version keeps the empty VersionNumber default, but a null ownerApp is
        // stored as given and replaces the empty string set above.
        if (ownerAppVers != null) this.ownAppVersion = ownerAppVers;
    }

    public String getOwnerApplication() {
        return this.ownerApplication;
    }

    public VersionNumber getOwnerApplicationVersion() {
        return this.ownAppVersion;
    }
}

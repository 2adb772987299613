package com.selnedor.hub;

/** What the hub can tell about a catalog app's installation. */
public enum InstallState {
    NOT_INSTALLED,
    /** Installed and no newer release is on offer. */
    UP_TO_DATE,
    /** Installed at a version older than the latest release. */
    UPDATE,
    /** Installed at a version newer than any release this hub knows about. */
    INSTALLED_NEWER;
}

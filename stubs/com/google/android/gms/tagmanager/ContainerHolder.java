/*
 * Stand-in for Tag Manager's ContainerHolder (Tag Manager is an analytics service, not served
 * here): it holds the status of the default container's load.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {
    private final Status mStatus;

    ContainerHolder(Status status) {
        mStatus = status;
    }

    /** The stand-in keeps no container: there are no tags to run. */
    public Object getContainer() {
        return null;
    }

    public Status getStatus() {
        return mStatus;
    }

    /** There is no server to fetch a fresher container from. */
    public void refresh() {
    }
}

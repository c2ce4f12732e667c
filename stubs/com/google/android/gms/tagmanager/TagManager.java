/*
 * Stand-in for Tag Manager (an analytics service, not served here): it opens the default container
 * resource it is given and reports whether that opened; events go to the data layer, which logs them.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    private static final String TAG = "TagManager";
    private static TagManager sInstance;
    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();
    private boolean mVerbose;

    private TagManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context);
        }
        return sInstance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        mVerbose = enable;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * In this stub the status succeeds only when the default container resource opens, and nothing
     * is fetched over the network, unlike Tag Manager, which also tries to get a fresher container
     * from its servers.
     */
    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        boolean opened;
        try {
            InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId);
            in.close();
            opened = true;
        } catch (IOException | Resources.NotFoundException e) {
            opened = false;
        }
        if (mVerbose) {
            Log.v(TAG, "Container " + containerId + (opened ? " opened" : " not found"));
        }
        return new PendingResult<>(new ContainerHolder(new Status(opened)));
    }
}

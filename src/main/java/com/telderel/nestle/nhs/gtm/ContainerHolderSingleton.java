package com.telderel.nestle.nhs.gtm;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder that the splash screen loaded.
 */
public class ContainerHolderSingleton {
    private static ContainerHolder sContainerHolder;

    public static void setContainerHolder(ContainerHolder containerHolder) {
        sContainerHolder = containerHolder;
    }
}

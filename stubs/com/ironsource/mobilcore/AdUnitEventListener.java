// Stand-in for the MobileCore ad SDK (not served): ad unit events, never sent.
package com.ironsource.mobilcore;

public abstract class AdUnitEventListener {
    public enum EVENT_TYPE {
        AD_UNIT_INIT_SUCCEEDED,
        AD_UNIT_READY,
        AD_UNIT_DISMISSED
    }

    public abstract void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... triggers);
}

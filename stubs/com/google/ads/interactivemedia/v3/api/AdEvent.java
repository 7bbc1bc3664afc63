// Stands in for the IMA SDK's AdEvent, its listener and its types.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        /**
         * Only four of the IMA SDK's many event types exist here.
         */
        STARTED, SKIPPED, COMPLETED, CLICKED
    }
}

package unnamed;

import java.util.List;

/** Keeps an order's tracking URLs and returns them per event. */
public interface Tracker {
    /** The URLs this tracker fires for the event, or null. */
    List<String> getUrls(TrackingEvent event, AdOrder order);

    /** The URLs handed on in the order's tunnel data for an event fired elsewhere, or null. */
    List<String> getTunnelUrls(TrackingEvent event, AdOrder order);
}

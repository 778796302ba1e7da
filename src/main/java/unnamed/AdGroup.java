package unnamed;

import java.util.ArrayList;
import java.util.List;

/** One ad response for one slot: its request and zone ids, the slot, its orders and backup orders. */
public class AdGroup {
    public final String requestId;
    public final String zoneId;
    public final AdSlot slot;
    public final List<AdOrder> orders = new ArrayList<>();
    public final List<AdOrder> candidateOrders = new ArrayList<>();

    public AdGroup(String requestId, String zoneId, AdSlot slot) {
        this.requestId = requestId;
        this.zoneId = zoneId;
        this.slot = slot;
    }

    public AdSlot getSlot() {
        return slot;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getZoneId() {
        return zoneId;
    }
}

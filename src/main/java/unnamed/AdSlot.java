package unnamed;

import java.util.HashMap;
import java.util.Map;

/** An ad placement: its type, and the ad markup of its network (orderItemType 7) orders by token key. */
public class AdSlot {
    public final AdType adType;
    public final Map<String, String> admByToken = new HashMap<>();

    public AdSlot(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdmByToken(String adnTokenKey) {
        return admByToken.get(adnTokenKey);
    }
}

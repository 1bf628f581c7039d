package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Ad unit ids: the server config may name one per placement, network and user type (key
 * "placement_network_ADID_userType"); otherwise the caller's default id is used.
 */
public class AdIdProvider {

    public static String getADID(Context context, String defaultId, String placement, String network,
                                 String userType) {
        String id = ServerConfig.getInstance().getADID(placement, network, userType);
        return TextUtils.isEmpty(id) ? defaultId : id;
    }
}

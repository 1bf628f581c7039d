package unnamed;

import android.content.Context;

// CPUBoostActivity only creates it; no member of it is used.
public class ResultCardProvider {
    public ResultCardProvider(Context context) {
    }
}

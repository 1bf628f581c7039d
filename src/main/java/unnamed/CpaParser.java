/*
 * Parses a JSON array of colon-separated strings into a CpaList, making one CpaBean per entry and
 * summing every entry's second field into the total.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CpaParser {

    public static CpaList getCPAList(String cpaString) {
        CpaList data = new CpaList();

        try {
            if (!TextUtils.isEmpty(cpaString) && !cpaString.equalsIgnoreCase("")) {
                JSONArray jsona = new JSONArray(cpaString);
                List<CpaBean> list = new ArrayList<CpaBean>();
                int total = 0;
                for (int i = 0; i < jsona.length(); i++) {
                    String s = jsona.get(i).toString();
                    // A limit of 4 keeps extra colons inside the id, so "a:3:b:c:d" gives id
                    // "c:d"; fewer than four fields throws and the catch returns data without a
                    // list.
                    String[] ds = s.split(":", 4);
                    CpaBean d = new CpaBean();
                    d.setType(ds[0]);
                    d.setMaxShowTimes(ds[1]);

                    total += Integer.parseInt(ds[1]);

                    d.setAdDimension(ds[2]);
                    d.setId(ds[3]);
                    list.add(d);
                }

                data.setCpmlist(list);
                data.setTotal(total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the advanced tools page in order. Row types are the ones AdvanceAdapter
 * draws: 0 shortcut row, 1 ad slot, 2 "more" row, 3 title, 4 divider, 5 first divider.
 */
public class AdvanceHelper {
    private static AdvanceHelper helper;
    private List<AdModel> dataList = new ArrayList<AdModel>();

    public static synchronized AdvanceHelper getHelper() {
        if (helper == null) {
            helper = new AdvanceHelper();
        }
        return helper;
    }

    public void cleanData() {
        dataList.clear();
    }

    public void addDivide() {
        AdModel model = new AdModel();
        model.setType(dataList.isEmpty() ? 5 : 4);
        dataList.add(model);
    }

    public void addTitleModel(int title) {
        AdModel model = new AdModel();
        model.setType(3);
        model.setTitle(title);
        dataList.add(model);
    }

    // A null tile (the sixth one below API 18) is left out of the row.
    public void addStartModel(AdModel.StartModel... starts) {
        List<AdModel.StartModel> row = new ArrayList<AdModel.StartModel>();
        for (AdModel.StartModel start : starts) {
            if (start != null) {
                row.add(start);
            }
        }
        AdModel model = new AdModel();
        model.setType(0);
        model.setStartModels(row);
        dataList.add(model);
    }

    public void addAdLayout() {
        AdModel model = new AdModel();
        model.setType(1);
        model.setAdType(-1);
        dataList.add(model);
    }

    public void addMoreItem(int title, int color, int fontIcon, String key) {
        AdModel model = new AdModel();
        model.setType(2);
        model.setTitle(title);
        model.setBackgroundColor(color);
        model.setFontIcon(fontIcon);
        model.setsType(key);
        dataList.add(model);
    }

    public List<AdModel> getaDataList() {
        return dataList;
    }
}

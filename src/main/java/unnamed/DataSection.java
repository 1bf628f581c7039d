/*
 * Pairs a type that is fixed at construction with a DateGroup list that stays null until
 * setaDataList is called.
 */
package unnamed;

import java.util.List;

public class DataSection {

	private int type;
	/**
	 * data list
	 */
    private List<DateGroup> dataList;

	public DataSection(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public  List<DateGroup> getaDataList() {
		return dataList;
	}

	public void setaDataList(List<DateGroup> aDataList) {
		this.dataList = aDataList;
	}
}

/*
 * Returns a new mutable list holding one path entry on each call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class WhiteList {
	
	/**
	 * 获取白名单
	 * @return 白名单
	 */
	public static List<String> getWhiteListforApk (){
		List<String> whiteList = new ArrayList<String>();
		whiteList.add("/lionbackup");
		return whiteList;
	}
}

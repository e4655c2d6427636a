package com.lantelor.bbcall.friend;

import java.util.Comparator;

/**
 * @ClassName: PinyinComparator
 * @Description: 按拼音首字母A-Z排序联系人，"#"（非字母开头）排在最后；首字母相同的按名字的拼音排序
 */
public class PinyinComparator implements Comparator<SortFriendModel> {

	public int compare(SortFriendModel o1, SortFriendModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getRemark()).compareToIgnoreCase(parser.getSelling(o2.getRemark()));
	}
}

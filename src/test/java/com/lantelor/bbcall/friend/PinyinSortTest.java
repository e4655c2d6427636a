package com.lantelor.bbcall.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The friend picker's section letters and order: names are turned into pinyin, grouped by the
 * first letter (A-Z, anything else "#", last) and sorted by pinyin inside a group.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinSortTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	/** The letter SelectFriendActivity.filledData gives a row. */
	private SortFriendModel row(String name) {
		SortFriendModel m = new SortFriendModel();
		m.setRemark(name);
		String sortString = parser.getSelling(name).substring(0, 1).toUpperCase();
		m.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
		return m;
	}

	@Test
	public void chineseNamesGetPinyinAndOtherCharactersStay() {
		assertEquals("zhangsan", parser.getSelling("张三"));
		assertEquals("lvbu", parser.getSelling("吕布"));
		assertEquals("Tomli", parser.getSelling("Tom李"));
		assertEquals("Z", row("张三").getSortLetters());
		assertEquals("#", row("123").getSortLetters());
		// the picker's search: typed pinyin prefix finds the Chinese name
		assertTrue(parser.getSelling("张三").startsWith("zh"));
	}

	@Test
	public void sortsByLetterThenPinyinWithHashLast() {
		List<SortFriendModel> list = new ArrayList<SortFriendModel>();
		for (String n : new String[] { "赵六", "#1", "张三", "123", "李四", "alice" }) {
			list.add(row(n));
		}
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortFriendModel m : list) {
			order.append(m.getRemark()).append(' ');
		}
		assertEquals("alice 李四 张三 赵六 #1 123 ", order.toString());
	}
}

/*
 * Exercises the MopDataBaseServer singleton directly on boards, cities and topics. board builds a
 * ForumBoard from fid, name, flag and domain. names reduces a result list to name#fid strings so
 * that a whole list compares in one assertion.
 */
package com.welririx;

import static org.junit.Assert.*;

import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.model.City;
import com.welririx.model.ForumBoard;
import com.welririx.model.TopicListItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MopDataBaseServerTest extends AppTest {
	private final MopDataBaseServer db = MopDataBaseServer.Instance();

	private static ForumBoard board(String fid, String name, int flag, String domain) {
		ForumBoard board = new ForumBoard();
		board.setFid(fid);
		board.setName(name);
		board.setIsSubscribed(flag);
		board.setDomain(domain);
		return board;
	}

	private static List<String> names(List<ForumBoard> boards) {
		List<String> names = new ArrayList<String>();
		for (ForumBoard board : boards) {
			names.add(board.getName() + "#" + board.getFid());
		}
		return names;
	}

	@Test
	public void boardsAreKeptByFlagAndDomain() {
		// Each board has its own flag and domain pair, so every lookup by domain and flag returns
		// exactly one board; for example, x with 1 gives b#12.
		db.insertBoardList(Arrays.asList(board("11", "a", 2, "x"), board("12", "b", 1, "x"),
				board("13", "c", 1, "y"), board("14", "d", 2, "y")));
		assertEquals(Arrays.asList("b#12"), names(db.getBookingBoardList("x", 1)));
		assertEquals(Arrays.asList("a#11"), names(db.getBookingBoardList("x", 2)));
		assertEquals(Arrays.asList("c#13"), names(db.getBookingBoardList("y", 1)));

		// deleteCacheBoard removes the flag-2 boards in every domain and leaves the flag-1 boards
		// alone.
		db.deleteCacheBoard(2);
		assertTrue(db.getBookingBoardList("x", 2).isEmpty());
		assertTrue(db.getBookingBoardList("y", 2).isEmpty());
		assertEquals(Arrays.asList("b#12"), names(db.getBookingBoardList("x", 1)));

		db.deleteBoardByFid("12");
		assertTrue(db.getBookingBoardList("x", 1).isEmpty());
		// Inserting an empty list reports false.
		assertFalse(db.insertBoardList(new ArrayList<ForumBoard>()));
	}

	@Test
	public void cityLookupByNameFallsBackToTheCurrentDomain() {
		City city = new City();
		city.setName("桂林");
		city.setDomain("guilin.forum.example");
		city.setInitial("G");
		city.setIsHot("0");
		City blank = new City();
		blank.setName("空城");
		blank.setDomain("");
		db.insertCityList(Arrays.asList(city, blank));

		assertEquals("guilin.forum.example", db.getDomainByCityName("桂林"));
		// A city that was never stored falls back to Commons.DOMAIN.
		assertEquals(Commons.DOMAIN, db.getDomainByCityName("北京"));
		assertTrue(db.isCityExists("桂林"));
		assertFalse(db.isCityExists("北京"));
		// A city stored with an empty domain counts as missing, even though the list below still
		// holds both rows.
		assertFalse(db.isCityExists("空城"));
		assertEquals(2, db.getCityList("SELECT * FROM citytable").size());
		db.deleteAllCities();
		assertTrue(db.getCityList("SELECT * FROM citytable").isEmpty());
	}

	@Test
	public void topicCacheAndReadAndCollectFlagsAreKept() {
		TopicListItem item = new TopicListItem();
		item.boardId = "11";
		item.id = "101";
		item.title = "中山路老友粉哪家最正宗";
		item.images.add("t101a.png");
		db.insertTopicListCache(new ArrayList<TopicListItem>(Arrays.asList(item)), 1);
		assertEquals("t101a.png", db.getTopicListCache(1).get(0).images.get(0));
		// The cache is kept per second argument, so items saved under 1 are not returned for 0.
		assertTrue(db.getTopicListCache(0).isEmpty());
		db.deleteTopicListCache(1);
		assertTrue(db.getTopicListCache(1).isEmpty());

		db.setReadFlag(item);
		item.collectflag = 1;
		db.setCollectFlag(item, "1");
		assertEquals(1, db.getReadTopicList().size());
		// After one setReadFlag and one setCollectFlag, the stored readflag reads 2. The second
		// setReadFlag below raises it to 3, and the read list then holds two entries.
		assertEquals(2, db.getUserCollectTopicList("1").get(0).readflag);
		assertEquals(1, db.getCollectTopicListCount(20, "1"));
		db.setReadFlag(item);
		assertEquals(3, db.getUserCollectTopicList("1").get(0).readflag);
		assertEquals(2, db.getReadTopicList(1, 20).size());
	}
}

/*
 * Checks FileListAdapter, a DataSource, with FileMeta items that carry only a file name, plus a
 * receiver file size in the size test. The list sorts when it is built, and setSort reorders it;
 * the chosen order carries over to the next FileListAdapter. The search runs through the list's
 * _filter by calling performFiltering and publishResults directly. NaturalSort.compareIgnoreCase
 * is checked on its own for digit runs, case, leading zeros and numbers too long for a long.
 */
package com.eldenia.maplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.fileparcer.FileMeta;
import com.eldenia.opusprocess.FileListAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.list.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sortable, searchable lists (DataSource under ListWithSortAndSearch), here the receiver file
 * list of the post-processing screen, and the natural name order they sort by.
 */
@RunWith(RobolectricTestRunner.class)
public class MapListTest {

	Activity _activity;

	/**
	 * FileFunctions gets an activity and storage location 1 before any adapter is built, as in the
	 * other tests.
	 */
	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions._activity = _activity;
		FileFunctions.setStorageLocation(1, null, null);
	}

	/**
	 * Only fileName is set; rfi stays unset unless a test fills it.
	 */
	static List<ListItem> files(String... names) {
		List<ListItem> items = new ArrayList<>();
		for (String n : names) {
			FileMeta f = new FileMeta();
			f.fileName = n;
			items.add(f);
		}
		return items;
	}

	/**
	 * Reads through getCount and getItem, so it shows the list as sorted and filtered.
	 */
	static List<String> names(DataSource list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getItem(i).getName());
		return names;
	}

	@Test
	public void listSortsNaturallyKeepsTheSortAndSearches() {
		FileListAdapter list = new FileListAdapter(_activity, files("P10", "P2", "p1"), null, null, 0);
		// The default order is natural and ignores case: p1 < P2 < P10, not the plain string order
		// where P10 comes before P2.
		assertEquals(Arrays.asList("p1", "P2", "P10"), names(list));

		list.setSort(SortItemComparator.Sort.Name_Down);
		assertEquals(Arrays.asList("P10", "P2", "p1"), names(list));
		// The choice is kept for this list: the next one opens sorted the same way.
		assertEquals(Arrays.asList("P10", "P2", "p1"), names(new FileListAdapter(_activity, files("p1", "P10", "P2"), null, null, 0)));

		// Calling both halves of the filter directly runs the search at once, without
		// Filter.filter's background thread.
		DataSource.ListItemFilter search = list._filter;
		search.publishResults("p1", search.performFiltering("p1"));
		// Matching ignores case (P10 contains p1), and the result keeps the Name_Down order.
		assertEquals(Arrays.asList("P10", "p1"), names(list));
	}

	@Test
	public void deletingAFileTakesEveryEntryOfItsName() {
		List<ListItem> items = files("A", "B", "B", "C");
		FileListAdapter list = new FileListAdapter(_activity, items, null, null, 0);
		// Deleting the entry at index 1 takes both B entries, so matching is by name, not by
		// instance.
		list.deleteItem(items.get(1));
		assertEquals(Arrays.asList("A", "C"), names(list));
	}

	@Test
	public void sizeOrderHoldsForReceiverFilesOverTwoGigabytes() {
		List<ListItem> items = files("big", "small");
		((FileMeta) items.get(0)).rfi = new ReceiverFileInfo();
		((FileMeta) items.get(0)).rfi.filesize = 3L << 30;
		((FileMeta) items.get(1)).rfi = new ReceiverFileInfo();
		((FileMeta) items.get(1)).rfi.filesize = 1024;
		FileListAdapter list = new FileListAdapter(_activity, items, null, null, 0);
		list.setSort(SortItemComparator.Sort.Size_Up);
		assertEquals(Arrays.asList("small", "big"), names(list));
		list.setSort(SortItemComparator.Sort.Size_Down);
		assertEquals(Arrays.asList("big", "small"), names(list));
	}

	@Test
	public void naturalOrderOfNames() {
		assertTrue(NaturalSort.compareIgnoreCase("P2", "P10") < 0);
		assertTrue(NaturalSort.compareIgnoreCase("P10", "P2") > 0);
		assertEquals(0, NaturalSort.compareIgnoreCase("a5", "A5"));
		// Leading zeros are ignored, so P007 equals P7.
		assertEquals(0, NaturalSort.compareIgnoreCase("P007", "P7"));
		// A shorter name that is a prefix sorts first: P1 before P1a.
		assertTrue(NaturalSort.compareIgnoreCase("P1", "P1a") < 0);
		// A 20-digit and a 21-digit number, both past Long.MAX_VALUE, still compare by value, so
		// the run of nines is the smaller.
		assertTrue(NaturalSort.compareIgnoreCase("P99999999999999999999", "P100000000000000000000") < 0);
		// Case is ignored here too, so B sorts after a even though the uppercase letter comes
		// first in plain character order.
		assertTrue(NaturalSort.compareIgnoreCase("B1", "a2") > 0);
	}
}

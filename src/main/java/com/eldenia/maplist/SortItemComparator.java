/*
 * Orders list items by one field and direction, chosen by the Sort value passed to the constructor
 * and kept in _sort_type. compare dispatches on that value to a field-specific comparison. Names
 * use a natural, case-insensitive order. Time, code, comment, address and coordinate-system id use
 * case-insensitive text order. Type and size compare as numbers, while distance, area and
 * perimeter compare as doubles. Sorting by distance needs setDistanceTo to be called first. The
 * static helpers convert between Sort values and their string names, falling back to Name_Up.
 */
package com.eldenia.maplist;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;

import java.util.Comparator;

public class SortItemComparator implements Comparator {

	public enum Sort{
		Name_Up,
		Name_Down,
		Type_Up,
		Type_Down,
		Size_Up,
		Size_Down,
		Time_Up,
		Time_Down,
		CS_Up,
		CS_Down,
		Code_Up,
		Code_Down,
		Comment_Up,
		Comment_Down,
		Distance_Up,
		Distance_Down,
		Address_Up,
		Address_Down,
		Area_Up,
		Area_Down,
		Perimeter_Up,
		Perimeter_Down
	}
	/**
	 * Returns the constant's name for each value that has a branch; any other value, including
	 * null, yields "Name_Up".
	 */
	public static String sortTypeToString(Sort sort_type)
	{
		if (sort_type == Sort.Name_Up)
			return "Name_Up";
		if (sort_type == Sort.Name_Down)
			return "Name_Down";
		if (sort_type == Sort.Size_Up)
			return "Size_Up";
		if (sort_type == Sort.Size_Down)
			return "Size_Down";
		if (sort_type == Sort.Time_Up)
			return "Time_Up";
		if (sort_type == Sort.Time_Down)
			return "Time_Down";
		if (sort_type == Sort.CS_Up)
			return "CS_Up";
		if (sort_type == Sort.CS_Down)
			return "CS_Down";
		if (sort_type == Sort.Code_Up)
			return "Code_Up";
		if (sort_type == Sort.Code_Down)
			return "Code_Down";
		if (sort_type == Sort.Comment_Up)
			return "Comment_Up";
		if (sort_type == Sort.Comment_Down)
			return "Comment_Down";
		if (sort_type == Sort.Distance_Up)
			return "Distance_Up";
		if (sort_type == Sort.Distance_Down)
			return "Distance_Down";
		if (sort_type == Sort.Address_Up)
			return "Address_Up";
		if (sort_type == Sort.Address_Down)
			return "Address_Down";
		if (sort_type == Sort.Area_Up)
			return "Area_Up";
		if (sort_type == Sort.Area_Down)
			return "Area_Down";
		if (sort_type == Sort.Perimeter_Up)
			return "Perimeter_Up";
		if (sort_type == Sort.Perimeter_Down)
			return "Perimeter_Down";
		return "Name_Up";
	}
	/**
	 * Matching is exact and case-sensitive, and unknown strings map to Name_Up; the argument must
	 * not be null because equals is called on it.
	 */
	public static Sort stringToSortType(String sort_type)
	{
		if (sort_type.equals("Name_Up"))
			return Sort.Name_Up;
		if (sort_type.equals("Name_Down"))
			return Sort.Name_Down;
		if (sort_type.equals("Size_Up"))
			return Sort.Size_Up;
		if (sort_type.equals("Size_Down"))
			return Sort.Size_Down;
		if (sort_type.equals("Time_Up"))
			return Sort.Time_Up;
		if (sort_type.equals("Time_Down"))
			return Sort.Time_Down;
		if (sort_type.equals("CS_Up"))
			return Sort.CS_Up;
		if (sort_type.equals("CS_Down"))
			return Sort.CS_Down;
		if (sort_type.equals("Code_Up"))
			return Sort.Code_Up;
		if (sort_type.equals("Code_Down"))
			return Sort.Code_Down;
		if (sort_type.equals("Comment_Up"))
			return Sort.Comment_Up;
		if (sort_type.equals("Comment_Down"))
			return Sort.Comment_Down;
		if (sort_type.equals("Distance_Up"))
			return Sort.Distance_Up;
		if (sort_type.equals("Distance_Down"))
			return Sort.Distance_Down;
		if (sort_type.equals("Address_Up"))
			return Sort.Address_Up;
		if (sort_type.equals("Address_Down"))
			return Sort.Address_Down;
		if (sort_type.equals("Area_Up"))
			return Sort.Area_Up;
		if (sort_type.equals("Area_Down"))
			return Sort.Area_Down;
		if (sort_type.equals("Perimeter_Up"))
			return Sort.Perimeter_Up;
		if (sort_type.equals("Perimeter_Down"))
			return Sort.Perimeter_Down;
		return Sort.Name_Up;
	}
	/**
	 * Public and read on every compare call, so changing it changes the order of all later
	 * comparisons.
	 */
	public Sort _sort_type;
	public SortItemComparator(Sort type)
	{
		_sort_type=type;

	}
	/**
	 * The raw Comparator overload casts both arguments to ListItem, so any other element type
	 * throws ClassCastException.
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		return compare((ListItem)arg0, (ListItem)arg1);
	}
	public int compare(ListItem a0, ListItem a1) {
		// Null items go after non-null ones in both directions, and two nulls count as equal; for
		// example, [null, x] sorts to [x, null].
		if (a0 == null && a1 == null)
			return 0;
		else if (a0 == null && a1 != null)
			return 1;
		else if (a0 != null && a1 == null)
			return -1;
		// Each _Down branch calls the matching _Up comparison with its arguments swapped, which
		// reverses the order.
		if (this._sort_type == Sort.Name_Up)
			return compareNameString(a0.getName(), a1.getName());
		else if (this._sort_type == Sort.Name_Down)
			return compareNameString(a1.getName(),a0.getName() );
		else if (this._sort_type == Sort.Type_Up)
			return a0.getDbType() - a1.getDbType();
		else if (this._sort_type == Sort.Type_Down)
			return a1.getDbType() - a0.getDbType();
		else if (this._sort_type == Sort.Size_Up)
			return Long.compare(a0.getSize(), a1.getSize());
		else if (this._sort_type == Sort.Size_Down)
			return Long.compare(a1.getSize(), a0.getSize());
		else if (this._sort_type == Sort.Time_Up)
			return compareString(a0.getTime(), a1.getTime());
		else if (this._sort_type == Sort.Time_Down)
			return compareString(a1.getTime(), a0.getTime());
		else if (this._sort_type == Sort.CS_Up)
			return compareString(a0.getCoordinateClone()!=null && a0.getCoordinateClone().csid!=null ? a0.getCoordinateClone().csid.guid : "",a1.getCoordinateClone()!=null && a1.getCoordinateClone().csid!=null ? a1.getCoordinateClone().csid.guid : "");
		else if (this._sort_type == Sort.CS_Down)
			return compareString(a1.getCoordinateClone()!=null && a1.getCoordinateClone().csid!=null ? a1.getCoordinateClone().csid.guid : "",a0.getCoordinateClone()!=null && a0.getCoordinateClone().csid!=null ? a0.getCoordinateClone().csid.guid : "");
		else if (this._sort_type == Sort.Code_Up)
			return compareString(a0.getCode(), a1.getCode());
		else if (this._sort_type == Sort.Code_Down)
			return compareString(a1.getCode(), a0.getCode());
		else if (this._sort_type == Sort.Comment_Up)
			return compareString(a0.getComment(), a1.getComment());
		else if (this._sort_type == Sort.Comment_Down)
			return compareString(a1.getComment(), a0.getComment());
		else if (this._sort_type == Sort.Distance_Up)
		{
			// Each item's distance is computed from its coordinate to _distance_to_c; if the
			// target or calculator is unset, both distances stay 0. The result is -1 only for a
			// strictly smaller distance and 1 otherwise, so 3.0 vs 5.0 gives -1, while 5.0 vs 5.0
			// gives 1.
			Coordinate a0_c = a0.getCoordinateClone();
			Coordinate a1_c = a1.getCoordinateClone();
			double dist0 = 0;
			double dist1 = 0;
			if (_distanceCalculator != null && this._distance_to_c != null)
				dist0 = _distanceCalculator.computeDistance(a0_c, this._distance_to_c);
			if (_distanceCalculator != null && this._distance_to_c != null)
				dist1 = _distanceCalculator.computeDistance(a1_c, this._distance_to_c);
			return dist0 < dist1 ? -1 : 1;
		}
		else if (this._sort_type == Sort.Distance_Down)
		{
			// Same calculation as Distance_Up, with the comparison reversed, so the larger
			// distance gets -1.
			Coordinate a0_c = a0.getCoordinateClone();
			Coordinate a1_c = a1.getCoordinateClone();
			double dist0 = 0;
			double dist1 = 0;
			if (_distanceCalculator != null && this._distance_to_c != null)
				dist0 = _distanceCalculator.computeDistance(a0_c, this._distance_to_c);
			if (_distanceCalculator != null && this._distance_to_c != null)
				dist1 = _distanceCalculator.computeDistance(a1_c, this._distance_to_c);
			return dist1 < dist0 ? -1 : 1;
		}
		else if (this._sort_type == Sort.Address_Up)
			return compareString(a0.getCode(), a1.getCode());
		else if (this._sort_type == Sort.Address_Down)
			return compareString(a1.getCode(), a0.getCode());
		else if (this._sort_type == Sort.Area_Up)
		{
			// Areas are compared only when both items are ComplexMapItem; any other pair returns
			// 0, and equal areas give 1.
			if (a0 instanceof ComplexMapItem && a1 instanceof ComplexMapItem)
				return ((ComplexMapItem)a0).getArea() < ((ComplexMapItem)a1).getArea() ? -1 : 1;
			else
				return 0;

		}
		else if (this._sort_type == Sort.Area_Down)
		{
			if (a0 instanceof ComplexMapItem && a1 instanceof ComplexMapItem)
				return ((ComplexMapItem)a1).getArea() < ((ComplexMapItem)a0).getArea() ? -1 : 1;
			else
				return 0;

		}
		else if (this._sort_type == Sort.Perimeter_Up)
		{
			// Perimeter uses the same rule as area: only ComplexMapItem pairs are ordered, and any
			// other pair returns 0.
			if (a0 instanceof ComplexMapItem && a1 instanceof ComplexMapItem)
				return ((ComplexMapItem)a0).getPerimeter() < ((ComplexMapItem)a1).getPerimeter() ? -1 : 1;
			else
				return 0;

		}
		else if (this._sort_type == Sort.Perimeter_Down)
		{
			if (a0 instanceof ComplexMapItem && a1 instanceof ComplexMapItem)
				return ((ComplexMapItem)a1).getPerimeter() < ((ComplexMapItem)a0).getPerimeter() ? -1 : 1;
			else
				return 0;

		}
		// Every Sort value has a branch above, so this is reached only when _sort_type is null,
		// and then all pairs compare equal.
		return 0;
	}
	/**
	 * Used only for names; null names sort after non-null ones, just like null items in compare.
	 */
	public int compareNameString(String s1, String s2)
	{
		if (s1 != null && s2 != null)
			return NaturalSort.compareIgnoreCase(s1,s2);
		else if (s1 == null && s2 != null)
			return 1;
		else if (s1 != null && s2 == null)
			return -1;
		else
			return 0;
	}
	/**
	 * Lexicographic and case-insensitive, so "10" sorts before "9", and time strings are ordered
	 * as text rather than as times; nulls sort last.
	 */
	public int compareString(String s1, String s2)
	{
		if (s1 != null && s2 != null)
			return s1.compareToIgnoreCase(s2);
		else if (s1 == null && s2 != null)
			return 1;
		else if (s1 != null && s2 == null)
			return -1;
		else
			return 0;
	}
	/**
	 * This field and _distance_to_c are set together by setDistanceTo and read only by the two
	 * distance branches.
	 */
	public IDistanceCalculator _distanceCalculator;
	public Coordinate _distance_to_c;
	/**
	 * Call this before sorting by Distance_Up or Distance_Down; passing null for either argument
	 * makes every distance 0.
	 */
	public void setDistanceTo(Coordinate c, IDistanceCalculator distanceCalculator)
	{
		this._distance_to_c = c;
		this._distanceCalculator = distanceCalculator;

	}
}

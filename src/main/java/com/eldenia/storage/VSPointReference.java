/*
 * A reference from a vertex to a stored point, holding the point's kind, database id and name. The
 * kind is kept as VertexPointType and converted to and from the integer codes 1 to 8 by the two
 * static methods, which follow the enum's order.
 */
package com.eldenia.storage;

public class VSPointReference implements Cloneable
{

	public enum VertexPointType
	{
		SURVEY_POINT, DESIGN_POINT, CONTROL_POINT, TS_POINT, RTK_BASE, TRAJECTORY, TS_STATION, CATALOG_POINT
	}

	public VertexPointType pointType;
	public long pointDbid;
	public String pointName;

	/**
	 * Codes outside 1 to 8 fall back to SURVEY_POINT, so an unknown code reads back as 1.
	 */
	public static VertexPointType int2VertexPointType(int vertexPointTypeI)
	{
		switch (vertexPointTypeI)
		{
			case 1:
				return VertexPointType.SURVEY_POINT;
			case 2:
				return VertexPointType.DESIGN_POINT;
			case 3:
				return VertexPointType.CONTROL_POINT;
			case 4:
				return VertexPointType.TS_POINT;
			case 5:
				return VertexPointType.RTK_BASE;
			case 6:
				return VertexPointType.TRAJECTORY;
			case 7:
				return VertexPointType.TS_STATION;
			case 8:
				return VertexPointType.CATALOG_POINT;
		}
		return VertexPointType.SURVEY_POINT;
	}

	public static int vertexPointType2Int(VertexPointType vertexPointType)
	{
		switch (vertexPointType)
		{
			case SURVEY_POINT:
				return 1;
			case DESIGN_POINT:
				return 2;
			case CONTROL_POINT:
				return 3;
			case TS_POINT:
				return 4;
			case RTK_BASE:
				return 5;
			case TRAJECTORY:
				return 6;
			case TS_STATION:
				return 7;
			case CATALOG_POINT:
				return 8;
		}
		return 0;
	}

	public VSPointReference()
	{
	}

	/**
	 * pointName stays null until it is set.
	 */
	public VSPointReference(int pointTypeI, long pointDbid)
	{
		pointType = int2VertexPointType(pointTypeI);
		this.pointDbid = pointDbid;
	}

	/**
	 * Field-by-field copy; the name String is shared, since Strings cannot change.
	 */
	@Override
	public VSPointReference clone()
	{
		VSPointReference ret = new VSPointReference();
		ret.pointType = pointType;
		ret.pointName = pointName;
		ret.pointDbid = pointDbid;
		return ret;
	}
}

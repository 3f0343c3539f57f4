package com.eldenia.map.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.opengl.DrawWindowParams;
import com.eldenia.map.opengl.Point3f;
import com.eldenia.storage.DesignPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.map.MapItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The job's points on the own canvas map (DrawMap, as JavadCanvasMapFragment shows them): a tap
 * picks the point under it, a position near a point snaps to it, and the 3D window's screen and
 * map coordinates convert both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class JobMapTest {

	Activity _activity;

	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions._activity = _activity;
		FileFunctions.setStorageLocation(1, null, null);
		ConvertAndFormat._instance = null;
	}

	static DesignPoint point(String name, double lat, double lon) {
		DesignPoint p = new DesignPoint();
		p.setName(name);
		p.setCoordinates(Coordinate.WGS84Coordinate(lat, lon, 200.0));
		return p;
	}

	PointF screenOf(DrawMap map, DesignPoint p) {
		Coordinate c = p.getCoordinateClone();
		assertTrue(ConvertAndFormat.getInstance().toCWSGrid(c));
		return map.convertCoordinateToScreen(c);
	}

	@Test
	public void tapPicksTheJobPointAndPositionsSnapToIt() {
		DrawMap map = new DrawMap(_activity);
		DesignPoint a = point("A", 50.0, 14.0), b = point("B", 50.001, 14.001);
		map.setPoints(new ArrayList<MapItem>(Arrays.asList(a, b)));
		map._rcBounds.set(0, 0, 800, 600);
		map.zoomAll();
		List<MapItem> clicked = new ArrayList<>();
		map.setMapItemClickListener(clicked::add);

		PointF pb = screenOf(map, b);
		assertTrue(pb.x > 0 && pb.x < 800 && pb.y > 0 && pb.y < 600);
		map.performClickOnPoint(pb.x + 2, pb.y - 2);
		assertEquals(Arrays.asList(b), clicked);
		PointF pa = screenOf(map, a);
		map.performClickOnPoint((pa.x + pb.x) / 2, (pa.y + pb.y) / 2);
		assertEquals(1, clicked.size());

		// A position 3 px from A snaps onto A's grid coordinate; one halfway to B does not.
		Coordinate near = map.convertScreenToCoordinate(pa.x + 3, pa.y);
		Coordinate snapped = map.snap(near);
		assertNotNull(snapped);
		Coordinate ga = a.getCoordinateClone();
		ConvertAndFormat.getInstance().toCWSGrid(ga);
		assertEquals(ga.n(), snapped.n(), 1e-6);
		assertEquals(ga.e(), snapped.e(), 1e-6);
		assertNull(map.snap(map.convertScreenToCoordinate((pa.x + pb.x) / 2, (pa.y + pb.y) / 2)));
	}

	@Test
	public void screenAndMapCoordinatesRoundTrip() {
		// The canvas map turned course-up, over grid coordinates of UTM size.
		DrawMap map = new DrawMap(_activity);
		map._rcBounds.set(0, 0, 800, 600);
		map._centerN = 5500000.25;
		map._centerE = 500000.25;
		map._scale = 4;
		map._courseUp = DrawMap.NorthType.COURSE_UP;
		map._currentDirection = 30;
		map._courseCos = Math.cos(Math.toRadians(30));
		map._courseSin = Math.sin(Math.toRadians(30));
		Coordinate c = map.newCWSCoordinate();
		c.setN(5500010.3);
		c.setE(500020.7);
		PointF p = map.convertCoordinateToScreen(c);
		Coordinate back = map.convertScreenToCoordinate(p.x, p.y);
		assertEquals(5500010.3, back.n(), 0.01);
		assertEquals(500020.7, back.e(), 0.01);

		// The 3D window, on an odd-sized view whose centre lies between pixels.
		DrawWindowParams w = new DrawWindowParams(ConvertAndFormat.getInstance());
		w.setBounds(new Rect(0, 0, 801, 601));
		w._centerN = 1000;
		w._centerE = 2000;
		w._scale = 0.01;
		w._scaleGL = 2;
		w._dEGL = 0.1f;
		Point3f q = w.convertCoordinateToScreenWithOGL(1010, 2020, 0);
		Coordinate wc = w.convertScreenToCoordinate(q.x, q.y);
		assertEquals(1010, wc.n(), 1e-3);
		assertEquals(2020, wc.e(), 1e-3);
	}
}

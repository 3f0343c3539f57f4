/*
 * Exports two WGS84 design points through ExportAndReport.exportNative and checks the text written
 * to disk. The export helper builds one dataset named "Design Points", writes it in the given
 * format with the given DXF settings and reads the file back as UTF-8. The DXF test checks the
 * header, the layer, each POINT entity and its labels, and the swapped-axis option. The other test
 * checks the PNEZ lines, and that a NETCAD export writes no file.
 */
package com.eldenia.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.cs.Coordinate;
import com.eldenia.importexport.gui.ExportDelegate.ExportFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job points through ExportAndReport.exportNative into the native stand-in of "importexport".
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDXFExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void scopedStorage() {
		// the app's own choice of data location: scoped storage, under Robolectric a temp folder
		FileFunctions._activity = Robolectric.buildActivity(android.app.Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void release() {
		FileFunctions.resetJavadFolder();
		FileFunctions._activity = null;
	}

	static DesignPoint point(String name, String code, double lat, double lon, double h) {
		DesignPoint p = new DesignPoint();
		p.name = name;
		p.code = code;
		// Set to an empty string, so the exported point has a description that is not null.
		p.description = "";
		p.setCoordinates(Coordinate.WGS84Coordinate(lat, lon, h));
		return p;
	}

	static String export(File file, ExportFormat format, DXFSettingsData settings) throws Exception {
		List points = new ArrayList();
		points.add(point("P1", "TREE", 55.5, 37.25, 120.5));
		points.add(point("P2", "POLE", 55.75, 37.125, 121.25));
		// The dataset name becomes the DXF layer name, and each point's layer, as the assertions
		// show.
		ExportDataset[] sets = { new ExportDataset("Design Points", points) };
		assertTrue(new ExportAndReport(null).exportNative(sets, file.getPath(), format, settings));
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void dxfExportWritesTheJobPointsAsPointsWithTheirLabels() throws Exception {
		DXFSettingsData settings = new DXFSettingsData();
		settings.m_eTextField2 = DXFSettingsData.ETEXTFIELD.ETF_CODE;
		String dxf = export(tmp.newFile("job.dxf"), ExportFormat.AUTOCAD_DXF, settings);

		// DXF is written as pairs of lines, a group code and then its value; 0 starts an entity or
		// section and 2 names it.
		assertTrue(dxf.contains("0\nSECTION\n2\nHEADER\n"));
		assertTrue(dxf.contains("0\nLAYER\n2\nDesign Points\n"));
		// x is east and y north; the labels are the name and (second field) the code
		assertTrue(dxf.contains("0\nPOINT\n8\nDesign Points\n10\n37.250000\n20\n55.500000\n30\n120.500000\n"));
		// Group 10 holds east 37.125, 20 north 55.75 and 30 height 121.25, at six decimals.
		assertTrue(dxf.contains("0\nPOINT\n8\nDesign Points\n10\n37.125000\n20\n55.750000\n30\n121.250000\n"));
		// Group 1 holds a label's text: the name, and the code chosen as second field.
		assertTrue(dxf.contains("\n1\nP2\n"));
		assertTrue(dxf.contains("\n1\nPOLE\n"));
		assertTrue(dxf.endsWith("0\nENDSEC\n0\nEOF\n"));

		// swapped axes put north on x
		settings.m_bInverseXY = true;
		// The same settings object is reused with only the axis swap turned on.
		dxf = export(tmp.newFile("inverse.dxf"), ExportFormat.AUTOCAD_DXF, settings);
		assertTrue(dxf.contains("0\nPOINT\n8\nDesign Points\n10\n55.500000\n20\n37.250000\n"));
	}

	@Test
	public void pnezExportWritesALineAPointAndUnwrittenFormatsNoFile() throws Exception {
		String pnez = export(tmp.newFile("job.txt"), ExportFormat.PNEZ, null);
		// One line per point: name, north, east, height and code, with four decimals.
		assertEquals("P1,55.5000,37.2500,120.5000,TREE\nP2,55.7500,37.1250,121.2500,POLE\n", pnez);

		File ncn = new File(tmp.getRoot(), "job.ncn");
		// The return value is not checked; the test checks only that no file appears.
		new ExportAndReport(null).exportNative(new ExportDataset[] { new ExportDataset("x", new ArrayList()) }, ncn.getPath(),
				ExportFormat.NETCAD, null);
		assertTrue(!ncn.exists());
	}
}

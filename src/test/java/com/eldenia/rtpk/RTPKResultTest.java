/*
 * Parses a sample RTPK JSON report into RTPKResult and checks that a field from each nested part
 * arrives. Gson's default naming is used, so every Java field name must match its JSON key
 * exactly, including case.
 */
package com.eldenia.rtpk;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;

import org.junit.Test;

public class RTPKResultTest {

	/** The receiver's RTPK report, parsed with Gson the way SurveyModel.processRTPK parses it. */
	@Test
	public void reportFieldsReachTheModel() {
		String report = "{\"Result\":0,\"ERR\":\"\","
				+ "\"BaseInfo\":{\"RefStID\":12,\"AntennaDescriptor\":\"ANT1\",\"AntennaSN\":\"77\",\"AntennaHeight\":1.5,"
				+ "\"HeightType\":0,\"ARPX\":2845000.5,\"ARPY\":2160000.25,\"ARPZ\":5265000.75},"
				+ "\"RoverInfo\":{\"AntennaHeight\":1.8,\"HeightType\":1,\"AntennaDescriptor\":\"ANT2\"},"
				+ "\"Solution\":{\"EpochCount\":60,\"NumFixed\":14,\"NumAmbig\":16,\"Rms\":0.012,"
				+ "\"DX\":2.5,\"DY\":-1.5,\"DZ\":0.5,\"SX\":0.01,\"SY\":0.02,\"SZ\":0.03,\"CXY\":0.1,\"CXZ\":0.2,\"CYZ\":0.3,"
				+ "\"SatCountBySys\":[9,7,6,1,8],"
				+ "\"CoordinatesARP\":{\"Source\":{\"BLH\":[55.75,37.62,150.3]},"
				+ "\"Target\":{\"Projection\":\"UTM37\",\"ENU\":[413000.1,6180000.2,135.4]}}}}";

		// No naming policy or type adapters are registered, so any renamed field would silently
		// stay at its default value.
		RTPKResult r = new GsonBuilder().create().fromJson(report, RTPKResult.class);

		assertEquals(0, r.Result);
		assertEquals(12, r.BaseInfo.RefStID);
		assertEquals("ANT1", r.BaseInfo.AntennaDescriptor);
		// A tolerance of 0 works because these decimal values parse to the same doubles as the
		// literals.
		assertEquals(5265000.75, r.BaseInfo.ARPZ, 0);
		assertEquals(1, r.RoverInfo.HeightType);
		assertEquals(1.8, r.RoverInfo.AntennaHeight, 0);
		assertEquals(14, r.Solution.NumFixed);
		assertEquals(-1.5, r.Solution.DY, 0);
		assertEquals(0.3, r.Solution.CYZ, 0);
		// SatCountBySys is read as an array; index 4 is its fifth entry, 8.
		assertEquals(8, r.Solution.SatCountBySys[4]);
		assertEquals(37.62, r.Solution.CoordinatesARP.Source.BLH[1], 0);
		assertEquals("UTM37", r.Solution.CoordinatesARP.Target.Projection);
		assertEquals(135.4, r.Solution.CoordinatesARP.Target.ENU[2], 0);
		// clone() of Solution must carry Rms across.
		assertEquals(0.012, r.Solution.clone().Rms, 0);
	}
}

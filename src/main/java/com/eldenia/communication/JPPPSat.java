/*
 * Describes the correction satellites on offer: a fixed table of name, frequency in MHz, baud
 * rate, modulation and region, with a lookup by a frequency given as text in hertz.
 */
package com.eldenia.communication;

public class JPPPSat {
	public String name;
	public double frequency;
	public int baudrate;
	public String scrv;	// modulation type
	public String region;

	public JPPPSat(String name, double freq, int b, String mod, String reg) {
		this.name = name;
		frequency = freq;
		baudrate = b;
		scrv = mod;
		region = reg;
	}

	public static JPPPSat [] _sats = {
			new JPPPSat("ARSAT", 1545.245, 2400, "5C08", __("Americas")),
			new JPPPSat("WASAT", 1545.835, 600, "5C08", __("North, Central and South America including the Atlantic")),
			new JPPPSat("EMSAT", 1545.9275, 1200, "5C08", __("Europe, Africa & Middle-East")),
			new JPPPSat("ERSAT", 1545.95, 2400, "5C08", __("Europe, Africa & Middle-East")),
			new JPPPSat("AORET", 1545.52, 600, "5C08", __("Europe, Africa & Middle-East")),
			new JPPPSat("IOSAT", 1545.8075, 1200, "5C08", __("India, CIS, Middle-East")),
			new JPPPSat("IRSAT", 1546.24, 1200, "5C08", __("E Africa, Asia, Australia")),
			new JPPPSat("OCSAT", 1545.875, 1200, "5C08", __("East Asia, Australia")),
	};

	public static JPPPSat [] getSats() {
		return _sats;
	}

	/**
	 * Parses the text as an integer in hertz and divides by one million to compare with the table
	 * in MHz within 0.0001; for example "1545927500" gives 1545.9275, which is index 2. Text that
	 * is not an integer leaves f at 0, so the result is -1.
	 */
	public static int findSatIndex(String freq) {
		double f = 0;
		try {f = Integer.parseInt(freq)/1000000.;} catch(NumberFormatException e) {}
		for(int i=0; i<_sats.length; i++)
			if(Math.abs(_sats[i].frequency - f)<0.0001)
				return i;
		return -1;
	}

	/**
	 * Returns its argument unchanged; the region labels pass through it.
	 */
	public static String __(String text) {
		return text;
	}

	@Override
	public String toString() {
		return String.format("%1$s %2$.4fMHz %3$s",name,frequency,region);
	}
}

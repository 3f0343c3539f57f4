/*
 * Propagates a 3×3 covariance from earth-centred XYZ to local axes at a given latitude and
 * longitude as J·Σ·Jᵀ, with matrices held in packed lower-triangle form.
 */
package com.eldenia.cs;

public class xyz2enu {

	/**
	 * SigmaXYZ and SigmaNEH hold six values each, with entry (row j, col k ≤ j) at j(j+1)/2 + k,
	 * so (2,1) sits at index 4; output rows follow the Jacobian: east, north, up.
	 */
	public void ComputeSigmaNEH(double[] SigmaXYZ, double lat, double lon, double[] SigmaNEH) {
		
		//lat - in Deg
		//lon - in Deg
		
		lat = DEG2RAD.Deg2Rad(lat);
		lon = DEG2RAD.Deg2Rad(lon);
		
		double[][] dNEH_dXYZ = new double[3][3];

		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				dNEH_dXYZ[i][j] = 0.0;

		dENUdXYZ(lat, lon, dNEH_dXYZ);

		MatrSymMatrT(dNEH_dXYZ, SigmaXYZ, SigmaNEH, 3, 3);
	}

	/**
	 * Multiplies the full Mat1 by the packed symmetric Mat2Sym; for k > j it reads entry (k, j)
	 * instead, by symmetry.
	 */
	public void MatrMultSym(double[][] Mat1, double[] Mat2Sym, double[][] Mat12, int iKmax, int iMmax) {

		for (int i = 0; i < iKmax; i++) {
			for (int j = 0; j < iMmax; j++) {

				int p0 = j * (j + 1) / 2;
				double s = 0;
				{
					for (int k = 0; k < iMmax; k++) {
						if (k <= j)
							s += Mat1[i][k] * Mat2Sym[p0 + k ];
						else
							s += Mat1[i][k] * Mat2Sym[((k + 1) * k) / 2 + j];
					}
					Mat12[i][j] = s;
				}
			}
		}
	}

	public void MatrSymMatrT(double[][] Mat1, double[] Mat2Sym, double[] Mat12Sym, int iKmax, int iMmax) {

		int ns = iKmax;
		// This scratch matrix is fixed at 3×3, so both sizes must be at most 3.
		double[][] mat12 = new double[3][3];

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				mat12[i][j] = 0.0;

		MatrMultSym(Mat1, Mat2Sym, mat12, iKmax, iMmax);


		for (int i = 0; i < ns; i++) {
			// Only j ≥ i is computed, and each result is stored once in packed form at j(j+1)/2 +
			// i.
			for (int j = i; j < ns; j++) {
				int pij0 = (j * (j + 1)) / 2;

				double s = 0;

				for (int k = 0; k < iMmax; k++)
					s += mat12[i][k] * Mat1[j][k];

				Mat12Sym[pij0  + i ] = s;
			}
		}
	}

	/**
	 * Rows are the local east, north and up unit vectors in earth-centred coordinates; angles are
	 * in radians.
	 */
	public void dENUdXYZ(double lat, double lon, double[][] An2Ec)	{

		double sin_lat = Math.sin(lat);
		double cos_lat = Math.cos(lat);
		double sin_lon = Math.sin(lon);
		double cos_lon = Math.cos(lon);

		An2Ec[0][0] = -sin_lon;
		An2Ec[1][0] = -sin_lat * cos_lon;
		An2Ec[2][0] = cos_lat * cos_lon;

		An2Ec[0][1] = cos_lon;
		An2Ec[1][1] = -sin_lat * sin_lon;
		An2Ec[2][1] = cos_lat * sin_lon;

		An2Ec[0][2] = 0;
		An2Ec[1][2] = cos_lat;
		An2Ec[2][2] = sin_lat;
	}
};

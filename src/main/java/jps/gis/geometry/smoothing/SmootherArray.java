/*
 * Drives any smoother: smooth stores the input rows and DIV, calls initialize, then fills
 * getNumberOfPoints() result rows one by one through setNextPointCoordinates.
 */
package jps.gis.geometry.smoothing;

public abstract class SmootherArray extends Smooth{
	public double [][] m_xy;
	public int m_DIV;
	public SmootherArray(){}
	public int getInputSize(){
		return m_xy.length;
	}
	public double getCoordinate(int i, int j){
		return m_xy[i][j];
	}
	public double getX(int i){
		return m_xy[i][0];
	}
	public double getY(int i){
		return m_xy[i][1];
	}
	public abstract int getNumberOfPoints();
	public double[][] smooth(double[][] xy, int DIV){
		m_xy=xy;
		m_DIV=DIV;
		// Null input is still stored, but smooth returns null before initialize runs.
		if (m_xy==null) return null;
		initialize();
		int size=getNumberOfPoints();
		double [][]result= new double [size][2];
		for(int i=0;i<size;i++){
			setNextPointCoordinates(result[i]);
		}
		return result;
	};

	public abstract void initialize();

	public abstract boolean setNextPointCoordinates(double[] ds);

}

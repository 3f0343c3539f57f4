/*
 * Base for smoothers whose subclasses evaluate points through GetVal. initialize copies each input
 * point into the SPoint array v. resetTaus spaces samples evenly over the summed span
 * GetT(segs)-GetT(0) and passes each sample's segment index and absolute parameter S to GetVal.
 */
package jps.gis.geometry.smoothing;

abstract public class DimaSplineSmootherArray extends SplineSmootherArray {
	
	public SPoint[] v;
    
    public int Segments() { return v.length-1; }

    public double GetT(int i) { return v[i].t; }

    public abstract void GetVal(double t, int s, double res[]);
    
    public void initialize() {
    	super.initialize();
    	int N=getInputSize();
    	
    	v = new SPoint[N];
        for(int i = 0; i < v.length; i++)
    		v[i] = new SPoint(getX(i),getY(i));        
    }
    public void findTaus() {
    }
    public void resetTaus() {
        int segs = Segments();
        int div = m_DIV * segs + 1;
        
        m_taus = new tau[div];

        double cumulated_length = 0.0;
        for(int s = 0; s < segs; s++) {
        	cumulated_length += GetT(s+1) - GetT(s);
        }
    
        // With m_DIV=4 and two segments, div is 9: eight samples step by length/9, and the ninth
        // is pinned at the full length.
        double dS = cumulated_length / div;

        
        double S = 0.0;

        int s = 0; // s-tes Spiralteilstück
    	
        for(int i = 0; i < div-1; i++) {
        	m_taus[i] = new tau(s, S);
        	S += dS;

        	// Advances s until GetT(s)<=S<=GetT(s+1), never moving past the last segment.
        	while(S > GetT(s+1)) {
        		if(s < segs-1)
        			s++;
        		else {
        			s = segs-1;
        			break;
        		}
        	}
        	//s muss jetzt so sein, dass T(s)<=S<=T(s+1)
        }
        // letzter Stützpunkt
        m_taus[div-1] = new tau(Segments(), cumulated_length);
    }
    public boolean setNextPointCoordinates(double coordinate[],
                                              int i,
                                              double S)
    {
        GetVal(S,i,coordinate);		
        return true;
    }
}

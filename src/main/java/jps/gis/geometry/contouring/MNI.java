package jps.gis.geometry.contouring;

/**
 * This structure contains to each MagicNumber X. 
 * {N[x].firsside,N[x].secondside}.FirstSide(SecondSide) == {-1,-1},  
 * if there is no intersection among the sides of the triangle and the
 * default isoline.
 * Side number is local number: 0,1,2 == {p1p2}{p0p2}{p0p1}
 */

public class MNI 
{
  public byte firstside;
  public byte secondside;
   
  /**
   * Accepts int so entries are plain literals. The table passes only -1, 0, 1 or 2.
   */
  public MNI(int fs, int ss)
  {
   firstside = (byte)fs;
   secondside = (byte)ss;        
  }    
}

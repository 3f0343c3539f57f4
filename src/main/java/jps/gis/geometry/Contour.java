/*
 * Models a contour line: a polyline of x,y points that all share one elevation m_Z, tagged with a
 * coordinate-system id string. Bounding-box queries scan the point array, and each returned
 * Coordinate combines the result with a CSGUID built from m_csid and with the elevation. Vertices
 * are exposed as ContourPoint objects that keep only an index and read m_xy when asked, so they
 * see later changes to the points. Points come from the constructor, from setPositions or from
 * readObject. Many ComplexMapItem methods return fixed defaults.
 */
package jps.gis.geometry;

import android.graphics.Color;
import android.graphics.PointF;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Contour implements ComplexMapItem, ListItem {


    /**
     * One elevation for every point; it is also the name and the third value in getCoordinates.
     */
    protected double m_Z;
    // 2d geometry
    protected double m_xy[][];
    /**
     * Coordinate-system id passed to each CSGUID; it stays null until setCSID is called.
     */
    String m_csid;

    public Contour(){
    }

    public Contour(double Z,double[][] pts) {
        m_Z=Z;
        // Keeps the caller's array itself, so later changes by the caller show in this contour.
        m_xy = pts;
    }

    public void draw(Graphics g,RealPoint lt, double scale){
        PointF t0=new PointF(0,0);
        int c=ColorTable.colors[(int)Math.floor(m_Z)%ColorTable.colors.length];
        // always throws NullPointerException
        throw null;
    }

    // 2d geometry
    public double[] getPoint(int index ) {
        // No bounds check, so an index outside the array throws ArrayIndexOutOfBoundsException.
        return m_xy[index];
    }
    /**
     * Converts a map point to screen coordinates based on the current scale and the top-left map point.
     * @return screen coordinates of the point.
     */
    public PointF map2screen(RealPoint xy, RealPoint lt,
            double scale ) {
        // Screen y is flipped because map y grows upward; e.g. lt=(100,200), scale 2, point
        // (110,190) gives (20,20).
        return new PointF((float)( (xy.getX() - lt.getX() ) * scale ), (float)( (lt.getY() - xy.getY()) * scale ));
    }

    public RealPoint screen2map(PointF xy, RealPoint lt, double scale ) {
        // Inverse of map2screen: (20,20) with lt=(100,200) and scale 2 returns (110,190).
        return new RealPoint(lt.getX() + xy.x / scale, lt.getY() - xy.y  / scale);
    }

    /**
     * get the points of the contour.
     * @return an array[L][2] representing the L x,y points.
     */
    public double[][] getPoints() {
        // Returns the internal array, so edits to it change this contour.
        return m_xy;
    }
    /**
     * Get the lower corner of the bounding box of this contour.
     */

    public Coordinate getMinCoordinate() {

        // A contour with no point array yields null rather than a coordinate.
        if (m_xy != null) {
            double min_x = Double.NaN;
            double min_y = Double.NaN;

            for (int i = 0; i < m_xy.length; i++) {
                double[] xy = m_xy[i];
                if (xy != null) {
                    // The i == 0 test seeds the minimum, since any comparison with NaN is false;
                    // if the first row is null the result stays NaN, and an empty array also gives
                    // NaN.
                    if (xy[0] < min_x || i == 0) min_x = xy[0];
                    if (xy[1] < min_y || i == 0) min_y = xy[1];
                }
            }
            return new Coordinate(new CSGUID(m_csid),min_x, min_y, m_Z);
        }
        return null;
    }

    public Coordinate getMaxCoordinate() {
        if (m_xy != null) {
            double max_x = Double.NaN;
            double max_y = Double.NaN;

            for (int i = 0; i < m_xy.length; i++) {
                double[] xy = m_xy[i];
                if (xy != null) {
                    // Same seeding as getMinCoordinate, but keeping the largest values.
                    if (xy[0] > max_x || i == 0) max_x = xy[0];
                    if (xy[1] > max_y || i == 0) max_y = xy[1];
                }
            }
            return new Coordinate(new CSGUID(m_csid),max_x, max_y, m_Z);
        }
        return null;
    }

    // center of the bounding box
    @Override
    public Coordinate getMeanCoordinate() {
        if (m_xy != null) {
            double min_x = Double.NaN;
            double max_x = Double.NaN;
            double min_y = Double.NaN;
            double max_y = Double.NaN;

            for (int i = 0; i < m_xy.length; i++) {
                double[] xy = m_xy[i];
                if (xy != null) {
                    if (xy[0] < min_x || i == 0) min_x = xy[0];
                    if (xy[1] < min_y || i == 0) min_y = xy[1];
                    if (xy[0] > max_x || i == 0) max_x = xy[0];
                    if (xy[1] > max_y || i == 0) max_y = xy[1];
                }
            }
            // Centre of the bounding box, not the mean of the points: (0,0),(4,2),(2,6) give box
            // (0,0)-(4,6) and centre (2,3).
            return new Coordinate(new CSGUID(m_csid),(min_x + max_x) / 2.0, (min_y + max_y) / 2.0, m_Z);
        }
        return null;
    }

    @Override
    public BBox getBounds() {

        return null;
    }

    @Override
    public Coordinate getCoordinateClone() {
        // Gives the origin with zero elevation, not a position of the contour.
        return new Coordinate(new CSGUID(m_csid),0,0,0);
    }

    @Override
    public boolean intersects(Box f) {

        return false;
    }

    @Override
    public long getDbId() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }

    @Override
    public String getName() {
        // The elevation as text, e.g. 12.5 becomes "12.5".
        return ""+m_Z;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean b) {

    }

    @Override
    public int getDrawableImage() {
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public int getColor() {
        return Color.BLACK;
    }

    @Override
    public float getLineWidth() {
        return 0;
    }

    @Override
    public int getLineType() {
        return 0;
    }

    @Override
    public double getAngle() {
        return 0;
    }

    @Override
    public double getArea() {
        return 0;
    }

    @Override
    public double getPerimeter() {
        return 0;
    }

    public double getElevation() {
        return m_Z;
    }

    public void setElevation(double m_Z) {
        this.m_Z = m_Z;
    }

    public void setCSID(String cs) {
        m_csid=cs;
    }

    public Enumeration<IPosition> getPositions() {
        // Reads m_xy on each call and builds a fresh IsoPoint holding only x and y; the elevation
        // is not included.
        return new Enumeration<IPosition>() {
            public int count = 0;

            public boolean hasMoreElements() {
                return count < m_xy.length;
            }

            public IPosition nextElement() {
                IPosition p = new IsoPoint(m_xy[count][0], m_xy[count][1]);
                count++;
                return p;
            }
        };
    }


    public void setPositions(Enumeration<IPosition> ep) {
        // Collects everything first, because the array size must be known before it is allocated.
        Vector<IPosition> points = new Vector<IPosition>();
        while (ep.hasMoreElements()) {
            points.addElement(ep.nextElement());
        }
        m_xy = new double[points.size()][2];
        for (int j = 0; j < points.size(); j++) {
            double[] a = ((IPosition)points.elementAt(j)).getCoordinates();
            // Replaces each allocated row with the position's own array, so rows take that array's
            // length and, for RealPoint positions, share its m_coordinates.
            m_xy[j] = a;
        }
    }
    // Implementations of below methods required by ComplexMapItem
    public class ContourPoint implements PointMapItem {

        @Override
        public int getDrawableImage() {
            return 0;
        }

        @Override
        public BBox getBounds() {
            return null;
        }

        @Override
        public Coordinate getCoordinateClone() {
            // Builds a new Coordinate from the current point on each call.
            return getCoordinate();
        }

        @Override
        public boolean intersects(Box f) {
            return false;
        }

        public int index;

        public ContourPoint(int idx) {index = idx;}

        public String getName() {
            return null;
        }

        @Override
        public long getDbId() {
            return 0;
        }

        @Override
        public int getDbType() {
            return 0;
        }

        public boolean isVisible() {
            return true;
        }

        public String getCode() {
            return null;
        }

        public String getComment() {
            return null;
        }

        public Coordinate getCoordinate() {
            double[] c = m_xy[index];
            // Elevation and coordinate-system id come from the enclosing contour.
            return new Coordinate(new CSGUID(m_csid), c[0], c[1], m_Z);
        }
    }

    public MapItem.MapItemType getMapItemType() {
        // Reported as AREA whether or not isClosed is true.
        return MapItem.MapItemType.AREA;
    }

    // Vertex and grip point access
    @Override
    public ArrayList<PointMapItem> getVertices() {
        int n = 0;
        // A contour with no point array gives an empty list rather than an exception.
        if (m_xy != null) {
            n = m_xy.length;
        }
        ArrayList<PointMapItem> ret = new ArrayList<PointMapItem>();
        for (int i = 0; i < n; i++) {
            ret.add(new ContourPoint(i));
        }
        return ret;
    }

    @Override
    public ArrayList<PointMapItem> getGripPoints() {
        // A new list of the same vertex objects on each call.
        return getVertices();
    }

    public boolean isClosed() {
        // Needs at least one point; an empty array throws ArrayIndexOutOfBoundsException. First
        // and last points within 1e-7 on both axes count as closed, e.g. (0,0) and (5e-8,0).
        double dx=Math.abs(m_xy[m_xy.length-1][0]-m_xy[0][0]);
        double dy=Math.abs(m_xy[m_xy.length-1][1]-m_xy[0][1]);
        if(dx<1e-7 && dy<1e-7) return true;
        else return false;
    }

    public boolean isInit() {
        // True once any point array is set, even an empty one.
        return m_xy!=null;
    }

    public double[] getCoordinates() {
        // Flattens into x,y,z triples: two points give six values, each z being m_Z.
        double[] k = new double[m_xy.length*3];
        for(int i=0;i<m_xy.length;i++){
            k[i*3+0] = m_xy[i][0];
            k[i*3+1] = m_xy[i][1];
            k[i*3+2] = m_Z;
        }
        return k;
    }

    public final synchronized void writeObject(java.io.ObjectOutputStream out) throws IOException {
         // Writes the elevation then the points; m_csid is not written.
         out.writeDouble(m_Z);
         out.writeObject(m_xy);
     }

     public final synchronized void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
         // Must read in the same order writeObject wrote.
         m_Z=in.readDouble();
         m_xy = (double[][]) in.readObject();
     }
}

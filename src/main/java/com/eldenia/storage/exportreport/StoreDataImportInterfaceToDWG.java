/*
 * Writes imported points and complex objects straight into a DWG drawing through TeighaDWGJni
 * native calls, instead of into a job database. The constructor deletes any existing file at the
 * path, each store call recreates the file with createExportFile if it is missing, and
 * importComplete saves the database to that path, so the expected order is construct, store, then
 * importComplete. Each coordinate is cloned, converted to the CWS grid and scaled to measure
 * units, and with m_bInverseXY easting becomes X and northing becomes Y. Transaction and naming
 * calls are accepted but have no effect on the drawing.
 */
package com.eldenia.storage.exportreport;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapRegion;
import com.opendesign.android.TeighaDWGJni;

import java.io.File;

public class StoreDataImportInterfaceToDWG implements StoreDataImportInterface
{
	public File _dwg;
	public DXFSettingsData settings;
  /**
   * Attribute tag names passed to exportSoftdeskBlock for the three label lines; they stay null
   * unless the caller assigns them.
   */
  public String	fTag ;
  public String	sTag ;
	public String	tTag ;


  /**
   * Maps the eight basic Android colors to DXF index colors 0 to 7, so Color.RED gives 1; any
   * other ARGB value, such as Color.GRAY, is returned unchanged.
   */
  public static int color2DxfColor(int color)
  {
    int dxfcolor = color;
    if (color == Color.BLACK)
      dxfcolor = 0;
    else if (color == Color.RED)
      dxfcolor = 1;
    else if (color == Color.YELLOW)
      dxfcolor = 2;
    else if (color == Color.GREEN)
      dxfcolor = 3;
    else if (color == Color.CYAN)
      dxfcolor = 4;
    else if (color == Color.BLUE)
      dxfcolor = 5;
    else if (color == Color.MAGENTA)
      dxfcolor = 6;
    else if (color == Color.WHITE)
      dxfcolor = 7;

    return dxfcolor;

  }
  /**
   * Converts the coordinate in place and returns the same object, which is why callers pass a
   * clone and leave the source vertex untouched.
   */
  public static Coordinate convertCoordinate(Coordinate coord, ConvertAndFormat format, boolean toWgs84)
  {
    if (!toWgs84)
      format.toCWS(coord);
    else
      format.toWGS84(coord);
    return coord;
  }
  public void beginTransaction() // We don't really need to do anything here
  {
  }
  public void endTransaction()
  {
  }
  /**
   * Point names are not tracked in a drawing, so every request gets "1" whatever the prefix.
   */
  public String generateNextDesignPointNameForImport(String prefix)
  {
    return "1";
  }
  public String generateNextTSPointNameForImport(String prefix)
  {
    return "1";
  }
  public boolean importComplete()
	{

    TeighaDWGJni.saveDatabase(_dwg.getAbsolutePath());
		return true;
	}
	public boolean setMapRegion(MapRegion region)
	{
    return false;
	}
  public void setTransactionSuccessful()
  {
  }
  public boolean storeComplexObject(VSComplexObject vsco, boolean extractColor)
  {
    // The file is created on the first store after the constructor removed it.
    if (!_dwg.exists())
      TeighaDWGJni.createExportFile(_dwg.getAbsolutePath());

    // Vertices are flattened into X,Y,Z triples, so two vertices give a six-element array laid out
    // x0,y0,z0,x1,y1,z1.
    double xyz[] = new double[vsco.vertices.size() * 3];
    for (int i = 0; i < vsco.vertices.size(); i++)
    {
      Coordinate coord = vsco.vertices.get(i).coordinate.clone();
      Coordinate coordResult = convertCoordinate(coord, ConvertAndFormat.getInstance(), false);
      xyz[3 * i + 0] = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY ? coordResult.e() : coordResult.n());
      xyz[3 * i + 1] = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY ? coordResult.n() : coordResult.e());
      xyz[3 * i + 2] = ConvertAndFormat.getInstance().ToMeasureUnits(coordResult.h());
    }

    // Color reaches the native side as separate 0 to 255 red, green and blue channels taken from
    // the object's ARGB value.
    int color[] = new int[3];
    int icolor = vsco.getColor();
    color2DxfColor(vsco.getColor());

    color[0] = Color.red(icolor);
    color[1] = Color.green(icolor);
    color[2] = Color.blue(icolor);

    // Polylines and polygons share one native export; any type other than these and text writes
    // nothing but still returns true.
    if ((vsco.type == VSComplexObject.ComplexObjectType.CO_POLYLINE) || (vsco.type == VSComplexObject.ComplexObjectType.CO_POLYGON))
    {
      TeighaDWGJni.exportPoly(_dwg.getAbsolutePath(), xyz, color);
    }
    else if (vsco.type == VSComplexObject.ComplexObjectType.CO_TEXT)
    {
      vsco.getLineWidth();
      // Text is placed at the first vertex with the configured text size, so a text object needs
      // at least one vertex.
      TeighaDWGJni.exportText(_dwg.getAbsolutePath(), vsco.name, xyz[0], xyz[1], xyz[2],settings.txSize, "");
    }


    return true;
  }
  public boolean storeDesignPoint(DesignPoint dp)
  {
    storePoint(dp);
    return true;
  }
  public boolean storeTSPoint(TSPoint tsp)
  {
    storePoint(tsp);
    return true;
  }


  public  void storePoint(ListItem point)
  {
    if (!_dwg.exists())
      TeighaDWGJni.createExportFile(_dwg.getAbsolutePath());
    double X,Y,Z;
    Coordinate coord = point.getCoordinateClone();
    Coordinate coordResult = convertCoordinate(coord,ConvertAndFormat.getInstance(),false);
    X = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?coordResult.e(): coordResult.n());
    Y = ConvertAndFormat.getInstance().ToMeasureUnits(settings.m_bInverseXY?coordResult.n(): coordResult.e());
    Z = ConvertAndFormat.getInstance().ToMeasureUnits(coordResult.h());
    // In block mode the three labels travel as block attributes; otherwise a bare point is written
    // and each enabled label becomes its own text entity.
    if (settings.m_bUseBlocks)
    {

      TeighaDWGJni.exportSoftdeskBlock(_dwg.getAbsolutePath(), settings.txSize,
                                       X, Y, Z, fTag, getLineString(point,Z,settings,1), sTag, getLineString(point,Z,settings,2) , tTag, getLineString(point,Z,settings,3));
    }
    else
    {
      TeighaDWGJni.exportPoint(_dwg.getAbsolutePath(),X,Y,Z);
      // A field value of 0 switches that label off.
      if (DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField1) != 0)
        TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(point, Z, settings, 1), X, Y, Z, settings.txSize, getLineTag(settings.m_eTextField1));
			// Labels stack downward by 1.2 text heights, so with txSize 0.5 the second line sits
			// 0.6 below the point and the third 1.2 below.
			if (DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField2) != 0)
				TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(point, Z, settings, 2), X, Y - settings.txSize * 1.2, Z, settings.txSize, getLineTag(settings.m_eTextField2));
			if (DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField3) != 0)
				TeighaDWGJni.exportText(_dwg.getAbsolutePath(), getLineString(point,Z,settings,3), X,Y - settings.txSize * 2.4, Z , settings.txSize, getLineTag(settings.m_eTextField3));

    }
  }

  /**
   * Takes the setting of text field 2 or 3 for those indexes and of field 1 for any other index,
   * then maps 1 to name, 2 to code, 3 to comment and 4 to the height; any other value gives an
   * empty string.
   */
  public String getLineString(ListItem point, double ZCoordinate, DXFSettingsData settings, int index)
  {
    int ues = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField1);
    if (index ==2 )
      ues = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField2);
    if (index ==3 )
      ues = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField3);
    if (ues ==1)  return point.getName();
    if (ues ==2)  return point.getCode();
    if (ues ==3)  return point.getComment();
    // Height is printed with three decimals in the default locale, so 12.3456 becomes "12.346", or
    // "12,346" where a comma is the decimal separator.
    if (ues ==4)  return String.format("%.3f", ZCoordinate);
    return "";
  }
  public String getLineTag( DXFSettingsData.ETEXTFIELD ue)
  {
    switch (ue)
    {
      case   ETF_NAME: return "POINT";
      case ETF_CODE: return "CODE";
      case ETF_DESCRIPTION: return "DESC";
      case ETF_HEIGHT: return "ELEV";
    }
    return "";
  }
  /**
   * Every export starts from an empty target because an existing file is deleted first; the
   * defaults put easting in X and write plain points rather than blocks.
   */
  public StoreDataImportInterfaceToDWG (File dwg)
  {
    if (dwg.exists())
      FileFunctions.deleteFile(dwg);
    _dwg = dwg;
    settings = new DXFSettingsData();
    settings.m_bInverseXY = true;
    settings.m_bUseBlocks = false;
    getLineTag(settings.m_eTextField1);
    getLineTag(settings.m_eTextField2);
    getLineTag(settings.m_eTextField3);
  }
}

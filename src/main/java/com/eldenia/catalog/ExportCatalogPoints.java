/*
 * Exports the points of one catalog to a file in a format the user picks from a dialog.
 * exportCatalogPoints stores the catalog name and shows the dialog; the Export button opens a file
 * chooser, the DXF settings screen, the total-station screen or the ASCII export screen. When a
 * chooser returns, the host activity must pass its result to onActivityResult here, which reads
 * the chosen path and calls export. export makes the catalog current, feeds every point into the
 * native exporter and runs it step by step. _catalogForImportExport and _exportType carry the
 * user's choices from the dialog to the later result.
 */
package com.eldenia.catalog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.NativeDXFExport;
import com.eldenia.importexport.gui.DxfExportFragmentActivity;
import com.eldenia.importexport.gui.DxfExportPreferenceFragment;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.importexport.gui.ToTSFragmentActivity;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportCatalogPoints implements ExportDelegate
{

	/**
	 * Catalog name set by exportCatalogPoints; both the Export button and export make it the
	 * current catalog before reading its points.
	 */
	public String				_catalogForImportExport;
	/**
	 * Set only by the five-argument export overload; the delegate overload reads it for version
	 * and build date when it gets no DXF settings.
	 */
	public JavadActivity	_activity;

	public final int			FILE_CHOOSER	= 1;
	public final int			DXF_SETTINGS	= 2;
	/**
	 * Starts as PNEZ and is overwritten on each tap in the format list, so pressing Export without
	 * a tap exports PNEZ.
	 */
	public ExportFormat		_exportType		= ExportFormat.PNEZ;

	public ExportCatalogPoints()
	{

	}

	/**
	 * Converts the given object in place and returns that same object: GOOGLE output gets WGS84,
	 * and every other format gets the catalog's coordinate system.
	 */
	public Coordinate convertCoordinate(Coordinate coordinate, ConvertAndFormat catalogConvertAndFormat, boolean isGoogle)
	{
		if (isGoogle == false)
			catalogConvertAndFormat.toCWS(coordinate);
		else
			catalogConvertAndFormat.toWGS84(coordinate);
		return coordinate;
	}

	public boolean export(JavadActivity activity, ExportDataset dataSets[], String fileName, ExportFormat exportFormat, DXFSettingsData settings)
	{
		_activity = activity;
		return export(dataSets, fileName, exportFormat, settings);
	}

	@Override
	public boolean export(ExportDataset dataSets[], String fileName, ExportFormat exportFormat, DXFSettingsData settings)
	{

		Catalogs catalogs = Catalogs.getInstance();
		catalogs.setCurrentCatalogName(_catalogForImportExport);

		NativeDXFExport nativeDXFExport = new NativeDXFExport();
		if (nativeDXFExport.isLibraryLoadedOK() == false)
			return false;

		boolean isGoogle = (exportFormat == ExportFormat.GOOGLE);

		List catalogPoints = catalogs.getCatalogPoints();
		if (catalogPoints == null)
			return false;

		File file = new File(fileName);

		ConvertAndFormat catalogConvertAndFormat = catalogs.getCatalogConvertAndFormat();

		String csid = catalogConvertAndFormat.getCWS().csid.toString();
		boolean isGeodetic = (catalogConvertAndFormat.getCWS().type == CS.CSType.GEODETIC);

		// Non-null settings start a DXF export, with the inverse-XY flag passed as 1 or 0 and two
		// text-field codes. Null settings start a general export stamped with the app version,
		// build date and the catalog's csid and geodetic flag.
		if (settings != null)
		{

			int eTextFIeld1 = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField1);
			int eTextFIeld2 = DxfExportPreferenceFragment.ETEXTDIELDToInt(settings.m_eTextField2);
			nativeDXFExport.exportInitDXF(_catalogForImportExport, (settings.m_bInverseXY ? 1 : 0), eTextFIeld1, eTextFIeld2);
		}
		else
		{

			nativeDXFExport.exportInit(_catalogForImportExport, getAppVersionInfo(_activity), getAppBuildDate(_activity), "", "", "", "", "", csid, isGeodetic);

		}		
		
		
		nativeDXFExport.exportAddDataSet("CatalogPoints");

		for (int objectIndex = 0, objectCount = catalogPoints.size(); objectIndex < objectCount; objectIndex++)
		{
			CatalogPoint catalogPoint = (CatalogPoint) catalogPoints.get(objectIndex);
			// convertCoordinate changes the object it receives, so the point's coordinate is
			// cloned first and the stored point keeps its original values.
			Coordinate coordinate = (Coordinate) catalogPoint.getCoordinate().clone();
			coordinate = convertCoordinate(coordinate, catalogConvertAndFormat, isGoogle);
			nativeDXFExport.exportAddPointToDataset(catalogPoint.name, catalogPoint.getComment(), catalogPoint.getCode(), catalogPoint.getTime(), coordinate.n(), coordinate.e(),
					coordinate.h(), 1);
		}

		// Maps the format to the native exporter's numeric code; pairs such as MAPINFO_MIF and
		// MAPINFO_TAB (both 2) or AUTOCAD_DXF and AUTOCAD_DWG (both 1) share a code, and formats
		// not listed, such as ASCII, keep 0.
		int localExportFormat = 0;
		switch (exportFormat)
		{
			case PNEZ:
				localExportFormat = 8;
			break;

			case NETCAD:
				localExportFormat = 3;
			break;

			case GOOGLE:
				localExportFormat = 4;
			break;

			case MAPINFO_MIF:
			case MAPINFO_TAB:
				localExportFormat = 2;
			break;

			case AUTOCAD_DXF:
			case AUTOCAD_DWG:
				localExportFormat = 1;
			break;

			case DIGITALS_TXT:
				localExportFormat = 10;
			break;

			case PANORAMA_TXF:
				localExportFormat = 11;
			break;

			case ARCGIS_SHP:
				localExportFormat = 12;
			break;

			case TOTS_GSI:
				localExportFormat = 5;
			break;
			case TOTS_SDR:
				localExportFormat = 6;
			break;
			case TOTS_RAW:
				localExportFormat = 7;
			break;
			case TOTS_PNEZ:
				localExportFormat = 9;
			break;
			default:
			break;
		}

		int steps = nativeDXFExport.exportStartAndNumberOfSteps(localExportFormat, file.getAbsolutePath());

		// keep stepping while the native exporter reports more work
		for (int i = 0; i < steps; i++)
		{
			// Stops early on any step result other than 1; exportFinish still runs after an early
			// stop or when steps is zero.
			if (nativeDXFExport.exportStep() != 1)
				break;
		}
		nativeDXFExport.exportFinish();

		return true;
	}

	public void exportCatalogPoints(final JavadActivity activity, String catalog, final ListItemAdapter adapter)
	{
		_catalogForImportExport = catalog;

		// The index of each label is the which value mapped to a format in the click listener
		// below, so reordering labels means reordering those cases.
		CharSequence exportTypes[] = new CharSequence[]
		{ activity.__("PNEZ comma text file (*.txt)"),
			activity.__("ASCII file (*.txt)"),
			activity.__("AutoCad Drawing (*.dxf)"),
			activity.__("MapInfo (*.mif;*.tab)"),
			activity.__("NetCAD (*.ncn)"),
			activity.__("Google KML (*.kml)"),
			activity.__("Digitals txt (*.txt)"),
			activity.__("Panorama txf (*.txf)"),
			activity.__("to Total Station (*.gsi;*.sdr;*.raw)") };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.__("Select Export Type"));
		// The initial checked index of -1 leaves nothing checked. A tap only records the format;
		// the dialog stays open until Export or Cancel.
		builder.setSingleChoiceItems(exportTypes, -1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ExportFormat exportType = ExportFormat.PNEZ;
				switch (which)
				{

					case 0:
						exportType = ExportFormat.PNEZ;
					break;

					case 1:
						exportType = ExportFormat.ASCII;
					break;

					case 2:
						exportType = ExportFormat.AUTOCAD_DXF;
					break;

					case 3:
						exportType = ExportFormat.MAPINFO_MIF;
					break;

					case 4:
						exportType = ExportFormat.NETCAD;
					break;

					case 5:
						exportType = ExportFormat.GOOGLE;
					break;

					case 6:
						exportType = ExportFormat.DIGITALS_TXT;
					break;

					case 7:
						exportType = ExportFormat.PANORAMA_TXF;
					break;

					case 8:
						exportType = ExportFormat.TOTS_GSI;
					break;

					case 9:
						exportType = ExportFormat.TOTS_GSI;
					break;

					case 10:
						exportType = ExportFormat.REPORT;
					break;
					default:
					break;
				}
				_exportType = exportType;
			}
		});
		builder.setPositiveButton(activity.__("Export"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				if (_exportType == null)
				{
					activity.showToastLong(R.string.export_format_is_not_selected);
					return;
				}

				Catalogs catalogs = Catalogs.getInstance();
				catalogs.setCurrentCatalogName(_catalogForImportExport);
				// The catalog folder is the default start folder; PNEZ and the
				// NetCAD/Google/Digitals/Panorama/ArcGIS branch replace it with the job folder and
				// suggest the job name.
				String initialFolder = FileFunctions.getCatalogFolder(catalogs.getCurrentCatalogName()).getAbsolutePath();

				Intent fileChooserIntent = null;

				ArrayList<String> listExtensions = null;

				switch (_exportType)
				{
					case PNEZ:
					{
						fileChooserIntent = new Intent(activity, FileChooserActivity.class);
						listExtensions = new ArrayList<String>();
						listExtensions.add(".txt");
						fileChooserIntent.putStringArrayListExtra("EXTENSIONS", listExtensions);
						initialFolder = FileFunctions.getJobFolder().getAbsolutePath();
						fileChooserIntent.putExtra("InitialFolder", initialFolder);
						fileChooserIntent.putExtra("SaveDialog", true);
						fileChooserIntent.putExtra("PreferredFileName", FileFunctions.getJobName());
						activity.startActivityForResult(fileChooserIntent, FILE_CHOOSER);
					}
					break;

					// ASCII needs no file choice here: the points go straight to
					// ExportPointsActivity through its static setter before the activity starts.
					// Selected list items are used when there are any; otherwise every item in the
					// adapter is used.
					case ASCII:
					{

						Intent exportPointsIntent = new Intent(activity, ExportPointsActivity.class);
						Bundle b = new Bundle();
						exportPointsIntent.putExtra("ReflectionClass", "com.eldenia.catalog.CatalogPoint");

						List items = adapter.getSelectedItems();
						if ((items == null) || (items.size() == 0))
							items = adapter.getItems();

						ExportPointsActivity.setObjectsForExport(items, catalogs.getCatalogConvertAndFormat(), null);
						exportPointsIntent.putExtras(b);
						exportPointsIntent.putExtra("IsCatalog", true);

						activity.startActivity(exportPointsIntent);
					}
					break;

					case AUTOCAD_DXF:
					case AUTOCAD_DWG:
					{

						// Registers this object and a single dataset of the current catalog as the
						// delegate of the DXF settings screen, whose result returns under
						// DXF_SETTINGS.
						ExportDataset dataSets[] = new ExportDataset[1];
						dataSets[0] = new ExportDataset(Catalogs.getInstance().getCurrentCatalogName(), Catalogs.getInstance().getCatalogPoints());
						DxfExportPreferenceFragment.setDXFExportDelegate(ExportCatalogPoints.this, dataSets);
						fileChooserIntent = new Intent(activity, DxfExportFragmentActivity.class);
						String preferredName = Catalogs.getInstance().getCurrentCatalogName();
						fileChooserIntent.putExtra("InitialFolder", initialFolder);
						fileChooserIntent.putExtra("SaveDialog", true);
						activity.startActivityForResult(fileChooserIntent, DXF_SETTINGS);
					}
					break;

					case MAPINFO_MIF:
					case MAPINFO_TAB:
					{
						fileChooserIntent = new Intent(activity, FileChooserActivity.class);
						listExtensions = new ArrayList<String>();
						listExtensions.add(".mif");
						listExtensions.add(".tab");
						fileChooserIntent.putStringArrayListExtra("EXTENSIONS", listExtensions);
						fileChooserIntent.putExtra("InitialFolder", initialFolder);
						fileChooserIntent.putExtra("SaveDialog", true);
						activity.startActivityForResult(fileChooserIntent, FILE_CHOOSER);
					}
					break;

					case NETCAD:
					case GOOGLE:
					case DIGITALS_TXT:
					case PANORAMA_TXF:
					case ARCGIS_SHP:
					{
						fileChooserIntent = new Intent(activity, FileChooserActivity.class);
						listExtensions = new ArrayList<String>();
						// Builds exactly one extension per format, e.g. NETCAD adds ".ncn" in the
						// first if and matches none of the later branches, giving [".ncn"].
						if (_exportType == ExportFormat.NETCAD)
						{
							listExtensions.add(".ncn");
						}
						if (_exportType == ExportFormat.GOOGLE)
						{
							listExtensions.add(".kml");
						}
						else if (_exportType == ExportFormat.DIGITALS_TXT)
						{
							listExtensions.add(".txt");
						}
						else if (_exportType == ExportFormat.PANORAMA_TXF)
						{
							listExtensions.add(".txf");
						}
						else if (_exportType == ExportFormat.ARCGIS_SHP)
						{
							listExtensions.add(".shp");
						}

						fileChooserIntent.putStringArrayListExtra("EXTENSIONS", listExtensions);
						initialFolder = FileFunctions.getJobFolder().getAbsolutePath();
						fileChooserIntent.putExtra("InitialFolder", initialFolder);
						fileChooserIntent.putExtra("PreferredFileName", FileFunctions.getJobName());
						fileChooserIntent.putExtra("SaveDialog", true);
						activity.startActivityForResult(fileChooserIntent, FILE_CHOOSER);
					}
					break;

					case TOTS_GSI:

					case TOTS_SDR:
					case TOTS_RAW:

						fileChooserIntent = new Intent(activity, ToTSFragmentActivity.class);
						// Suggests a default output path of <catalog folder>/<catalog name>.gsi
						// for the total-station screen.
						fileChooserIntent.putExtra("FilePathName", FileFunctions.getCatalogFolder(_catalogForImportExport).getAbsolutePath() + "/" + _catalogForImportExport + ".gsi");
						fileChooserIntent.putExtra("InitialFolder", initialFolder);
						fileChooserIntent.putExtra("SaveDialog", true);

						activity.startActivityForResult(fileChooserIntent, FILE_CHOOSER);

					default:
					break;
				}

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(activity.__("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns true when it handled a successful FILE_CHOOSER or DXF_SETTINGS result, and false for
	 * other request codes, a cancelled result, or a chooser result with no data, so the caller can
	 * handle those itself.
	 */
	public boolean onActivityResult(JavadActivity activity, int requestCode, int resultCode, Intent data)
	{
		if ((requestCode == FILE_CHOOSER) && (resultCode == Activity.RESULT_OK))
		{

			if (data == null)
				return false;

			ExportDataset dataSets[] = new ExportDataset[1];
			dataSets[0] = new ExportDataset(Catalogs.getInstance().getCurrentCatalogName(), Catalogs.getInstance().getCatalogPoints());
			// Both branches export with null settings, so the non-DXF export initialisation runs.
			// When the chooser also sets FILE_SHARING, the written file is shared afterwards.
			String fileName = data.getStringExtra("FILE_SELECTED");
			export(activity, dataSets, fileName, _exportType, null);
			if (data.getBooleanExtra("FILE_SHARING", false))
				ShareFile.share(activity, new File(fileName));
		}
		else if ((requestCode == DXF_SETTINGS) && (resultCode == Activity.RESULT_OK))
		{

			ExportDataset dataSets[] = new ExportDataset[1];
			dataSets[0] = new ExportDataset(Catalogs.getInstance().getCurrentCatalogName(), Catalogs.getInstance().getCatalogPoints());
			export(activity, dataSets, data.getStringExtra("FILE_SELECTED"), _exportType, null);
			return true;
		}
		else
			return false;
		return true;
	}

	/**
	 * Any failure, including a missing package entry, is printed and yields an empty string.
	 * Otherwise the result is versionName passed through the translated pattern with two empty
	 * arguments.
	 */
	public String getAppVersionInfo(JavadActivity activity)
	{
		String versionName = "";

		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = String.format(activity.__("%1$s%2$s %3$s"), packageInfo.versionName, "", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * Formats a fixed timestamp as yyyy-MM-dd in the default time zone, so the shown day can
	 * differ by zone. Any exception yields an empty string.
	 */
	public String getAppBuildDate(JavadActivity activity)
	{
		String buildDateStr = "";
		try
		{
			activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// fixed build timestamp in milliseconds
			Date date = new Date(1737148516207L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			buildDateStr = sdf.format(date);
			buildDateStr = String.format(activity.__("%s"), buildDateStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			buildDateStr = "";
		}
		return buildDateStr;
	}
}

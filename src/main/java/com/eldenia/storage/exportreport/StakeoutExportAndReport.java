/*
 * Exports a list of stakeout results, each pairing a design point with a surveyed point, to a CSV,
 * text or HTML report. startStakeoutReportExport stores the items and the XY-only flag and asks
 * the user for a format. exportFormat records that choice and opens a save-file chooser, and
 * exportFile takes the chosen path, clears any earlier cancel and calls doExport. doExport shows a
 * cancellable progress dialog and runs the inner StakeoutReportExporter on a worker thread,
 * passing this object as the listener that the exporter polls for cancellation and feeds with
 * progress. When writing ends, importOrExportCompleted moves to the UI thread to close the dialog,
 * show the outcome and, if asked, share the file.
 */
package com.eldenia.storage.exportreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.codes.CodeImportExportListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the CodeImportExportListener for its own exporter, so the worker thread's cancel
 * checks and progress reports go through the fields below, which the UI thread and the worker both
 * use.
 */
public class StakeoutExportAndReport implements CodeImportExportListener {

	public enum Format {
		CSV,
		TXT,
		HTML
	}
	
	/**
	 * Index of the choice in the format dialog: 0 is CSV, 1 is text and 2 is HTML; any other value
	 * is exported as text and offered the .txt extension.
	 */
	public int _format;
	public JavadActivity _activity;
	/**
	 * Raw list whose elements must all be ListItem, because the exporter casts each one and
	 * catches only IOException; elements that are not StakeoutInfo are skipped.
	 */
	public List _items;
	/**
	 * When non-empty, this replaces the OK or error text in the final toast; doExport clears it at
	 * the start of each run.
	 */
	public String _exportResult;
	/**
	 * File being written, and the file handed to the share screen after a successful export.
	 */
	public File _ffile;
	public boolean _isXYOnly;
	public ProgressDialog _progress;
	/**
	 * Last progress value pushed to the dialog, truncated to an int; updatePercent compares each
	 * new value against it.
	 */
	public int _percent;
	/**
	 * Set by the dialog's Cancel button on the UI thread and read by the worker between items, so
	 * a cancel takes effect after the current line is written.
	 */
	public boolean _isCanceled = false;
	/** エクスポート後に共有画面を表示するかどうか*/
	public boolean _shareFile = false;

	public StakeoutExportAndReport(JavadActivity activity) {
		_activity = activity;
	}

	/**
	 * Translates a UI string through the activity, or returns the key unchanged when no activity
	 * is attached.
	 */
	public String __(String item) {
		if(_activity == null) {
			return item;
		}
		return _activity.__(item);
	}

	public void doExport(File file) {
		_ffile = file;
		
		// The dialog is created and shown before the worker starts, so _progress exists when
		// progress callbacks post to the UI thread; those callbacks still check for null because
		// completion clears it.
		_progress = new ProgressDialog(_activity);
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setTitle(__("Export"));
		_progress.setMessage(__("Exporting..."));
		_exportResult = "";

		// Captured here because inside the anonymous Runnable, "this" would refer to the Runnable
		// rather than to this listener.
		final CodeImportExportListener exportListener = this;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// getSelectedItems returns the same list as getItems, so both calls yield _items;
				// the fallback covers a null or empty selection.
				List items = getSelectedItems();
				if (items == null || items.size() == 0) {
					items = getItems();
				}

				boolean result;
				StakeoutReportExporter realExporter;
				Format format;
				// Maps the dialog index to a Format, and its TXT default matches the .txt
				// extension that exportFormat offers for unknown indexes.
				switch (_format) {
				case 0: // CSV
					format = Format.CSV;
					break;
				case 1: // Text
					format = Format.TXT;
					break;
				case 2: // HTML
					format = Format.HTML;
					break;
				default:
					format = Format.TXT;
				}

				realExporter = new StakeoutReportExporter(format);
				// Runs synchronously on this worker thread and returns false if items is null, if
				// the file cannot be opened, or if the header or any line fails to write.
				result = realExporter.doExport(items, _ffile, _isXYOnly, exportListener);

				// Reached after a cancel as well, so the dialog is always dismissed and a message
				// is always shown.
				importOrExportCompleted(result);
			}
		});

		DialogInterface.OnClickListener listenCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only raises the flag; the worker sees it at its next loop check, and completion
				// then reports the cancel.
				_isCanceled = true;
				dialog.dismiss();
			}
		};
		_progress.setButton(ProgressDialog.BUTTON_NEGATIVE, __("Cancel"), listenCancel);
		_progress.show();

		thread.start();

	}

	public void exportFile(String filePath) {
		// doExport does not reset the flag itself, so without this line a cancel from an earlier
		// run would stop the new export at its first item.
		_isCanceled = false;
		File s = new File(filePath);
		doExport(s);
	}

	public void exportFormat(int format) {
		_format = format;
		// Opens the file chooser in save mode, filtered to the chosen extension and starting in
		// the current job folder.
		Intent intent = new Intent(_activity, FileChooserActivity.class);
		ArrayList<String> ext = new ArrayList<>();
		switch (format) {
		case 0: // CSV
			ext.add(".csv");
			break;
		case 1: // Text
		default:
			ext.add(".txt");
			break;
		case 2: // HTML
			ext.add(".html");
			break;
		}
		intent.putStringArrayListExtra("EXTENSIONS", ext);
		intent.putExtra("InitialFolder", FileFunctions.getJobFolder()
				.getAbsolutePath());
		intent.putExtra("SaveDialog", true);
		// The suggested file name is the job folder's own name.
		String fileName = FileFunctions.getJobFolder().getName();
		intent.putExtra("PreferredFileName", fileName);

		// The path chosen under request code 23 comes back through the activity's result handling;
		// this class reads no activity result and only proceeds when exportFile is called.
		_activity.startActivityForResult(intent, 23);
	}

	public List getItems() {
		return _items;
	}

	public List getSelectedItems() {
		// 選択された要素のみエクスポートする仕組みを想定しない
		return _items;
	}

	/**
	 * Posts to the UI thread because it is called from the worker; without an activity it does
	 * nothing, and the dialog stays open.
	 */
	public void importOrExportCompleted(final boolean result) {
		if (_activity != null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_progress != null) {
						_progress.dismiss();
						_progress = null;
					}
					String msg;
					// A non-empty _exportResult wins over the OK or error text, and a cancel then
					// overrides both.
					if (_exportResult != null && _exportResult.length() > 0) {
						msg = _exportResult;
					} else {
						if (result) {
							msg = __("Exported OK");
						} else {
							msg = __("Exported with errors");
						}
					}

					if (isCanceled()) {
						msg = __("Cancelled by user");
					}
					if (_activity != null) {
						_activity.showToastLong(msg);
						// Sharing depends only on the export result and the share flag set through
						// setShouldShareFile.
						if (result
								&& _shareFile) {
							// 第2引数は、共有したいFileオブジェクト
							ShareFile.share(_activity, _ffile);
						}
					}
				}
			});
		}
	}

	@Override
	public boolean isCanceled() {
		return _isCanceled;
	}

	/**
	 * @param set true 共有画面へ遷移する
	 */
    public void setShouldShareFile(boolean set){
		_shareFile = set;
	}

	public void startStakeoutReportExport(List items, boolean isXYOnly) {
		// Prompt for choosing export format
		_items = items;
		_isXYOnly = isXYOnly;
		// The order of these choices defines the index passed to exportFormat, so it must stay
		// aligned with the 0, 1 and 2 cases there and in doExport.
		final CharSequence[] choices = { __("CSV file *.csv"), __("Text file *.txt"),
				__("HTML file *.html") };

		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
		dialog.setTitle(__("Select Format"));
		// -1 leaves no item preselected; tapping an item moves straight on to the file chooser,
		// with no OK button.
		dialog.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exportFormat(which);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void updatePercent(double progress) {
		// 3%を超えて変化した場合のみ表示を更新
		if (progress - _percent > 3) {
			// Example: with _percent at 0, a report of 2.5 is ignored, while 3.6 stores 3 and
			// moves the bar, after which the next update needs a value above 6.
			_percent = (int) progress;
			if (_activity != null) {
				// setProgress has to run on the UI thread, since this method is called from the
				// export worker.
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_progress != null) {
							_progress.setProgress(_percent);
						}
					}
				});
			}
		}
	}

	/**
	 * Writes one report file in a fixed format: a header, one line per StakeoutInfo, then a
	 * footer, with the XY-only flag dropping every height column.
	 */
	public class StakeoutReportExporter {

		public Format _format;
		public boolean _isXYOnly = false;

		public StakeoutReportExporter(Format format) {
			this._format = format;
		}

		/**
		 * Returns true only if the file opened and the header and every line were written; closing
		 * errors and the footer result do not change it.
		 */
		public boolean doExport(List items, File ffile, boolean isXYOnly,
								CodeImportExportListener listener) {

			_isXYOnly = isXYOnly;
			boolean isExportOK = true;

			// A null list returns before the file is opened, so no file is created; an empty list
			// still writes the header and footer and returns true.
			if (items == null) {
				return false;
			}

			OutputStreamWriter sw;
			try {
				// Writes text encoded as UTF-8; if the file cannot be opened, the method returns
				// false before any progress is reported.
				sw = new OutputStreamWriter(FileFunctions.newFileOutputStream(ffile), "UTF8");
			} catch (IOException e1) {  // 書込ができない場合の処理
				e1.printStackTrace();
				return false;
			}

			// A failed header marks the export as failed, but the method still goes on to write
			// the rows.
			if (!writeHeader(sw)) {
				isExportOK = false;
			}

			ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

			double percentOld = 0;
			// Checks for a cancel before each item; with a null listener the loop never stops
			// early.
			for (int i = 0; i < items.size() && (listener == null || !listener.isCanceled()); i++) {
				ListItem item = (ListItem) items.get(i);
				if (item instanceof StakeoutInfo) {
					StakeoutInfo stakeoutInfo = (StakeoutInfo) item;
					try {
						// Uses this.new because StakeoutInfoData is a non-static inner class of
						// this exporter.
						StakeoutInfoData stakeoutInfoData = this.new StakeoutInfoData();

						String designName;
						if (stakeoutInfo != null && stakeoutInfo.design != null) {
							designName = stakeoutInfo.design.getName();
						} else {
							designName = "";
						}
						stakeoutInfoData.dname = designName;

						String surveyName;
						if (stakeoutInfo != null && stakeoutInfo.survey != null) {
							surveyName = stakeoutInfo.survey.getName();
						} else {
							surveyName = "";
						}
						stakeoutInfoData.sname = surveyName;

						Coordinate coordinateDesign = null;
						Coordinate coordinateSurvey = null;
						String[] surveyDataArray = null;
						String[] designDataArray = null;
						if (stakeoutInfo != null && stakeoutInfo.design != null) {

							// The return value of toCWSGrid is unused, so the deltas below rely on
							// it converting the passed coordinate in place.
							coordinateDesign = stakeoutInfo.design.getCoordinateClone();
							convertAndFormat.toCWSGrid(coordinateDesign);
							// 差分計算にはグリッド座標を使い、文字列はクローンをCWS座標に変換して作る
							Coordinate designClone = stakeoutInfo.design.getCoordinateClone();
							convertAndFormat.toCWS(designClone);
							designDataArray = convertAndFormat.coordinateToStrings(designClone);

						}

						if (stakeoutInfo != null && stakeoutInfo.survey != null) {
							coordinateSurvey = stakeoutInfo.survey.getCoordinateClone();
							convertAndFormat.toCWSGrid(coordinateSurvey);
							// 差分計算にはグリッド座標を使い、文字列はクローンをCWS座標に変換して作る
							Coordinate surveyClone = stakeoutInfo.survey.getCoordinateClone();
							convertAndFormat.toCWS(surveyClone);
							surveyDataArray = convertAndFormat.coordinateToStrings(surveyClone);
							//surveyDataArray[0]は、Northとか

						}

						String designNorth = "";
						String designEast = "";
						String designHeight = "";
						String surveyNorth = "";
						String surveyEast = "";
						String surveyHeight = "";

						// A missing point or a short string array leaves the field as an empty
						// string rather than throwing; indexes 0, 1 and 2 are written to the
						// north, east and height fields.
						if (designDataArray!= null && designDataArray.length>0){
							designNorth  =designDataArray[0];
						}
						if (designDataArray!= null && designDataArray.length>1){
							designEast  =designDataArray[1];
						}
						if (designDataArray!= null && designDataArray.length>2){
							designHeight  =designDataArray[2];
						}
						if (surveyDataArray!= null && surveyDataArray.length>0){
							surveyNorth  =surveyDataArray[0];
						}
						if (surveyDataArray!= null && surveyDataArray.length>1){
							surveyEast  =surveyDataArray[1];
						}
						if (surveyDataArray!= null && surveyDataArray.length>2){
							surveyHeight  =surveyDataArray[2];
						}

						stakeoutInfoData.cdn = designNorth;
						stakeoutInfoData.cde = designEast;
						stakeoutInfoData.cdh = designHeight;
						stakeoutInfoData.csn = surveyNorth;
						stakeoutInfoData.cse = surveyEast;
						stakeoutInfoData.csh = surveyHeight;

						// Each delta is design minus survey and is NaN unless both points exist;
						// for example, design N 100.000 E 200.000 and survey N 99.880 E 200.090
						// give deltaN 0.120 and deltaE -0.090.
						double deltaN = (coordinateDesign!= null && coordinateSurvey!=null)? coordinateDesign.n()-coordinateSurvey.n() : Double.NaN;
						double deltaE = (coordinateDesign!= null && coordinateSurvey!=null)? coordinateDesign.e()-coordinateSurvey.e() : Double.NaN;
						double deltaH = (coordinateDesign!= null && coordinateSurvey!=null)? coordinateDesign.h()-coordinateSurvey.h() : Double.NaN;

						// Uses only N and E, in both full and XY-only modes; the example above
						// gives sqrt(0.0144 + 0.0081) = 0.150, and a NaN delta makes this NaN as
						// well.
						double horizontalDistance = Math.sqrt(deltaN*deltaN+deltaE*deltaE);
						stakeoutInfoData.d = horizontalDistance;
						// NaN values are written as "---" instead of being passed to the
						// formatter.
						stakeoutInfoData.sd = !Double.isNaN(horizontalDistance) ?
								convertAndFormat.distanceToStringWithUnits(horizontalDistance) : "---" ;
						stakeoutInfoData.sdn = !Double.isNaN(deltaN) ?
								convertAndFormat.distanceToStringWithUnits(deltaN) : "---" ;
						stakeoutInfoData.sde = !Double.isNaN(deltaE) ?
								convertAndFormat.distanceToStringWithUnits(deltaE) : "---" ;
						stakeoutInfoData.sdh = !Double.isNaN(deltaH) ?
								convertAndFormat.distanceToStringWithUnits(deltaH) : "---" ;

						switch (_format) {
							case CSV:
								exportLineCSV(stakeoutInfoData, sw);
								break;
							case TXT:
								exportLineTXT(stakeoutInfoData, sw);
								break;
							case HTML:
								exportLineHTML(stakeoutInfoData, sw);
								break;
						}

					} catch (IOException e) {
						// A failed line marks the export as failed, but the loop moves on to the
						// next item.
						e.printStackTrace();
						isExportOK = false;
					}

					// Uses i before it is incremented, so the last report is below 100. Example:
					// with 200 items the step is 0.5, so i=1 (0.5) and i=2 (1.0) are skipped and
					// i=3 (1.5) is reported.
					double percent = i * 100.0 / items.size();
					if (percent - percentOld > 1.0) {
						if (listener != null) {
							listener.updatePercent(percent);
						}
						percentOld = percent;
					}

				}
			}

			// フッター記入（結果は戻り値に反映しない）
			writeFooter(sw);

			// Close the file
			try {
				// A failure to close is only printed and does not change the returned result.
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return isExportOK;
		}

		/**
		 * Field order matches writeHeaderCSV for the same XY-only setting; values are joined with
		 * commas exactly as formatted.
		 */
		public void exportLineCSV(StakeoutInfoData stakeoutInfoData, OutputStreamWriter sw) throws IOException {
			String data;
			if(!_isXYOnly) {
				StringBuilder sb = new StringBuilder();
				sb.append(stakeoutInfoData.dname).append(",");
				sb.append(stakeoutInfoData.cdn).append(",");
				sb.append(stakeoutInfoData.cde).append(",");
				sb.append(stakeoutInfoData.cdh).append(",");
				sb.append(stakeoutInfoData.sname).append(",");
				sb.append(stakeoutInfoData.csn).append(",");
				sb.append(stakeoutInfoData.cse).append(",");
				sb.append(stakeoutInfoData.csh).append(",");
				sb.append(stakeoutInfoData.sd).append(",");
				sb.append(stakeoutInfoData.sdn).append(",");
				sb.append(stakeoutInfoData.sde).append(",");
				sb.append(stakeoutInfoData.sdh);
				sb.append("\n");
				data = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(stakeoutInfoData.dname).append(",");
				sb.append(stakeoutInfoData.cdn).append(",");
				sb.append(stakeoutInfoData.cde).append(",");
				sb.append(stakeoutInfoData.sname).append(",");
				sb.append(stakeoutInfoData.csn).append(",");
				sb.append(stakeoutInfoData.cse).append(",");
				sb.append(stakeoutInfoData.sd).append(",");
				sb.append(stakeoutInfoData.sdn).append(",");
				sb.append(stakeoutInfoData.sde);
				sb.append("\n");
				data = sb.toString();
			}
			sw.write(data);
		}

		/**
		 * Colours the name and horizontal-distance cells by the raw distance d: above 0.200 is
		 * red, above 0.100 is yellow, and anything else is uncoloured.
		 */
		public void exportLineHTML(StakeoutInfoData stakeoutInfoData, OutputStreamWriter sw) throws IOException {
			String data;
			String horizontalDeltaMarkS = "";
			String horizontalDeltaMarkE = "";
			// Worked cases: 0.150 is yellow, 0.250 is red, and exactly 0.200 is still yellow; a
			// NaN d fails both tests, so it is left uncoloured.
			if(stakeoutInfoData.d>0.200){
				horizontalDeltaMarkS = "<p style=\"color:red;\">";
				horizontalDeltaMarkE = "</p>";
			}else if(stakeoutInfoData.d>0.100){
				horizontalDeltaMarkS = "<p style=\"color:yellow;\">";
				horizontalDeltaMarkE = "</p>";
			}
			if(!_isXYOnly) {
				StringBuilder sb = new StringBuilder();
				sb.append("<tr>\n<td>").append(horizontalDeltaMarkS);
				// Only the point names are escaped; coordinate and delta strings go into the cells
				// as formatted.
				sb.append(toXML(stakeoutInfoData.dname)).append("-").append(toXML(stakeoutInfoData.sname));
				sb.append(horizontalDeltaMarkE).append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.cdn).append(",").append(stakeoutInfoData.cde).append(",").append(stakeoutInfoData.cdh);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.csn).append(",").append(stakeoutInfoData.cse).append(",").append(stakeoutInfoData.csh);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(horizontalDeltaMarkS).append(stakeoutInfoData.sd).append(horizontalDeltaMarkE);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.sdn);
				sb.append("</td>");
				sb.append("\t<td>").append(stakeoutInfoData.sde);
				sb.append("</td>");
				sb.append("\t<td>").append(stakeoutInfoData.sdh);
				sb.append("</td>");
				sb.append("\t\t</tr>\n");
				data = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("<tr>\n<td>").append(horizontalDeltaMarkS);
				sb.append(toXML(stakeoutInfoData.dname)).append("-").append(toXML(stakeoutInfoData.sname));
				sb.append(horizontalDeltaMarkE).append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.cdn).append(",").append(stakeoutInfoData.cde);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.csn).append(",").append(stakeoutInfoData.cse);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(horizontalDeltaMarkS).append(stakeoutInfoData.sd).append(horizontalDeltaMarkE);
				sb.append("</td>");
				sb.append("\t\t\t\t\t<td>").append(stakeoutInfoData.sdn);
				sb.append("</td>");
				sb.append("\t<td>").append(stakeoutInfoData.sde);
				sb.append("</td>");
				sb.append("\t\t</tr>\n");
				data = sb.toString();
			}
			sw.write(data);
		}

		public String toXML(String inputString){
			// The ampersand is replaced first, so the ampersands in the entities added afterwards
			// are not escaped a second time.
			return inputString.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		}

		/**
		 * Produces exactly the same comma-separated line as exportLineCSV for the same data.
		 */
		public void exportLineTXT(StakeoutInfoData stakeoutInfoData, OutputStreamWriter sw) throws IOException {
			String data;
			if(!_isXYOnly) {
				StringBuilder sb = new StringBuilder();
				sb.append(stakeoutInfoData.dname).append(",");
				sb.append(stakeoutInfoData.cdn).append(",");
				sb.append(stakeoutInfoData.cde).append(",");
				sb.append(stakeoutInfoData.cdh).append(",");
				sb.append(stakeoutInfoData.sname).append(",");
				sb.append(stakeoutInfoData.csn).append(",");
				sb.append(stakeoutInfoData.cse).append(",");
				sb.append(stakeoutInfoData.csh).append(",");
				sb.append(stakeoutInfoData.sd).append(",");
				sb.append(stakeoutInfoData.sdn).append(",");
				sb.append(stakeoutInfoData.sde).append(",");
				sb.append(stakeoutInfoData.sdh);
				sb.append("\n");
				data = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(stakeoutInfoData.dname).append(",");
				sb.append(stakeoutInfoData.cdn).append(",");
				sb.append(stakeoutInfoData.cde).append(",");
				sb.append(stakeoutInfoData.sname).append(",");
				sb.append(stakeoutInfoData.csn).append(",");
				sb.append(stakeoutInfoData.cse).append(",");
				sb.append(stakeoutInfoData.sd).append(",");
				sb.append(stakeoutInfoData.sdn).append(",");
				sb.append(stakeoutInfoData.sde);
				sb.append("\n");
				data = sb.toString();
			}
			sw.write(data);

		}

		/**
		 * Returns whether the header was written; the CSV and text headers are identical.
		 */
		public boolean writeHeader(OutputStreamWriter sw) {
			switch (_format) {
			case CSV:
				return writeHeaderCSV(sw);
			case TXT:
				return writeHeaderTXT(sw);
			case HTML:
				return writeHeaderHTML(sw);
			}
			return false;
		}

		public boolean writeFooter(OutputStreamWriter sw) {
			switch (_format) {
			case CSV:
				return writeFooterCSV(sw);
			case TXT:
				return writeFooterTXT(sw);
			case HTML:
				return writeFooterHTML(sw);
			}
			return false;
		}

		public boolean writeHeaderCSV(OutputStreamWriter sw) {
			String data;
			if(!_isXYOnly) {
				data = "Design, DesignN, DesignE, DesignH, Survey, SurveyN,  SurveyE,   SurveyH,  Delta, DeltaN, DeltaE, DeltaH\n";
			} else {
				data = "Design, DesignN, DesignE, Survey, SurveyN,  SurveyE,  Delta, DeltaN, DeltaE\n";
			}
			try {
				sw.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean writeFooterCSV(OutputStreamWriter sw) {
			return true;
		}

		/**
		 * Opens the document, styles and table and writes the header row: 7 columns in full mode,
		 * 6 in XY-only mode, matching the cells that exportLineHTML writes. The table stays open
		 * for the rows.
		 */
		public boolean writeHeaderHTML(OutputStreamWriter sw) {
			String data;
			data = "<html>\n<head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n    <style type=\"text/css\">\np {margin:0px;font-size:180%}\t\t\t\t\n";
			data += "h1 {font-size:240%}\t\t\t\t\n";
			data += "tr {text-align:left;font-size:150%}\t\t\t\t\n";
			data += "tr.red {text-align:left;font-size:150%;color:red}\t\t\t\t\n";
			data += "tr, tr.table-top, tr.table-center, tr.table-bottom {text-align:left;font-size:150%}\t\t\t\t\n";
			data += "th.header {text-align:left;font-size:140%;border-left:0 solid transparent;border-right:0;padding-top:18}\t\t\t\t\n";
			data += "tr.table-single th {border-bottom:3px solid gray; border-left:3px solid gray; border-top:3px solid gray; border-right:1px solid gray}\t\t\t\t\n";
			data += "tr.table-single td {border-bottom:3px solid gray; border-right:3px solid gray; border-top:3px solid gray; border-left:1px solid gray}\t\t\t\t\n";
			data += "tr.table-top th {border-top:3px solid gray; border-left:3px solid gray; border-bottom:1px solid gray; border-right:1px solid gray}\t\t\t\t\n";
			data += "tr.table-top td {border-top:3px solid gray; border-right:3px solid gray; border-bottom:1px solid gray; border-left:1px solid gray}\t\t\t\t\n";
			data += "tr.table-center th {border-left:3px solid gray; border-top:1px solid gray; border-right:1px solid gray; border-bottom:1px solid gray}\t\t\t\t\n";
			data += "tr.table-center td {border-right:3px solid gray; border-top:1px solid gray; border-left:1px solid gray; border-bottom:1px solid gray}\t\t\t\t\n";
			data += "tr.table-bottom th {border-bottom:3px solid gray; border-left:3px solid gray; border-top:1px solid gray; border-right:1px solid gray}\t\t\t\t\n";
			data += "tr.table-bottom td {border-bottom:3px solid gray; border-right:3px solid gray; border-top:1px solid gray; border-left:1px solid gray}\t\t\t\t\n";
			data += "tr.subtable {text-align:center;font-size:150%;}\t\t\t\t\n";
			data += "tr.subtable th {border:none; border-right:1px solid gray;border-bottom:1px solid gray}\t\t\t\t\n";
			data += "tr.subtable td {border:none; border-right:1px solid gray}\t\t\t\t\n";
			data += "tr.subtable td.center, td.center-bottom {border:none; border-right:1px solid gray; border-top:1px solid gray}\t\t\t\t\n";
			data += "tr.subtable td.center-bottom {border:none; border-top:1px solid gray}\t\t\t\t\n";
			data += "tr.subtable th.right {border-bottom:1px solid gray; border-right:none}\t\t\t\t\n";
			data += "tr.subtable td.right-bottom {border-right:none}\t\t\t\t\n";
			data += "</style>\n";
			data += "</head>\n<body>\n";
			data += "<h1>Cut Sheet</h1>\n";
			data += "<table cellspacing=\"2\" border=\"1\" cellpadding=\"5\">\n";
			data += "<tr>\n";
			if(!_isXYOnly) {
				data += "<th>Design-Survey</th>\t\t\t\t\t<th>Design N,E,H</th>\n" +
						"<th>Survey N,E,H</th>\n" +
						"<th>Delta 3D</th>\n" +
						"<th>Delta N</th>\n" +
						"<th>Delta E</th>\n" +
						"<th>Delta H</th>\n";
			} else {
				data += "<th>Design-Survey</th>\t\t\t\t\t<th>Design N,E</th>\n" +
						"<th>Survey N,E</th>\n" +
						"<th>Delta 2D</th>\n" +
						"<th>Delta N</th>\n" +
						"<th>Delta E</th>\n";
			}
			data += "</tr>\n";

			try {
				sw.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean writeFooterHTML(OutputStreamWriter sw) {
			String data;
			// Closes the table and the document; doExport ignores this result, so a failed footer
			// still counts as a successful export.
			data = "</table>\n\n</body>\n</html>";
			try {
				sw.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean writeHeaderTXT(OutputStreamWriter sw) {
			String data;
			if(!_isXYOnly) {
				data = "Design, DesignN, DesignE, DesignH, Survey, SurveyN,  SurveyE,   SurveyH,  Delta, DeltaN, DeltaE, DeltaH\n";
			} else {
				data = "Design, DesignN, DesignE, Survey, SurveyN,  SurveyE,  Delta, DeltaN, DeltaE\n";
			}
			try {
				sw.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean writeFooterTXT(OutputStreamWriter sw) {
			return true;
		}

		/**
		 * Per-item values that the line writers use: formatted names, coordinates and deltas, plus
		 * the raw horizontal distance used for colouring.
		 */
		public class StakeoutInfoData {
			
			public String dname;
			/**
			 * cdn, cde and cdh hold the design point's coordinate strings, and csn, cse and csh
			 * hold the survey point's; each is an empty string when the point or array element is
			 * missing.
			 */
			public String cdn;
			public String cde;
			public String cdh;
			public String sname;
			public String csn;
			public String cse;
			public String csh;
			public double d;// HTMLの色分け用の水平距離
			/**
			 * sd, sdn, sde and sdh hold the formatted horizontal distance and N, E and H deltas,
			 * or "---" when the value is NaN.
			 */
			public String sd;
			public String sdn;
			public String sde;
			public String sdh;
		}
	}
}

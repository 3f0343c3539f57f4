/*
 * Imports survey data into a job from a chosen file format. startImport stores the destination,
 * dataset and PNEZ/PENZ order in fields, then shows a format dialog. The choice goes to one of
 * three paths: the ASCII point parser, a DWG/DXF reader built on TeighaDWGJni, or the native
 * importexport library. ASCII imports run importAsciiInThread on a worker thread and report
 * progress through _progressHandler. Native imports run doImport on a worker thread, which calls
 * importNative or importDWG and then dismisses _progress and notifies the delegate on the UI
 * thread. _job must be set by startImport before any import method writes through it.
 */
package com.eldenia.storage.exportreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.NativeImport;
import com.eldenia.importexport.gui.DwgImportDelegate;
import com.eldenia.importexport.gui.DwgImportFragmentActivity;
import com.eldenia.importexport.gui.DwgImportPreferenceFragment;
import com.eldenia.importexport.gui.NativeImportDelegate;
import com.eldenia.importexport.gui.NativeImportFragmentActivity;
import com.eldenia.importexport.gui.NativeImportPreferenceFragment;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.zip.ZipFunctions;
import com.opendesign.android.TeighaDWGJni;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class JavadImport implements DwgImportDelegate, NativeImportDelegate  {
	/**
	 * Host activity used for dialogs, toasts, translation and UI-thread posting. Most methods
	 * check it for null and then skip only their UI work.
	 */
	public JavadActivity 		_activity;
	/**
	 * Receives importCompleted for every path, and map drawing calls for DWG geometry and TIN
	 * faces.
	 */
	public ImportDelegate		_delegate;
	/**
	 * Progress dialog for doImport. updatePercent and importNative update it on the UI thread.
	 * doImport's completion runnable dismisses it and sets it to null, so later updates find
	 * nothing to change.
	 */
	public ProgressDialog 		_progress;
	/**
	 * Message returned by importNative. An empty or null value makes the completion toast show
	 * "Imported OK" instead.
	 */
	public String 				_importResult;
	/**
	 * Import destination set by startImport. All import methods write through it and open, commit
	 * and end their transactions on it.
	 */
	public StoreDataImportInterface	_job;
	/**
	 * Dataset chosen in startImport. It is kept here because doNativeImport receives no dataset
	 * and must pass this one to doImport.
	 */
	public int					_dataset;
	/**
	 * Set to 0 for type 9 and 1 for other types when Import is pressed, then overwritten by
	 * doNativeImport. doImport passes this field, not its own parameter, to importNative.
	 */
	public int 				_shouldImportComplexObjects = 0;
	/**
	 * Indeterminate, non-cancelable dialog for the ASCII import, driven by messages sent to
	 * _progressHandler.
	 */
	public ProgressDialog 		_progressDialog;
	/**
	 * Created on the first importAscii and reused afterwards. Message 1 carries an Integer
	 * percent; message 2 ends the import.
	 */
	public Handler 			_progressHandler = null;
	/**
	 * Kept so the item click listener can relabel the PNEZ/PENZ entry of the open dialog.
	 */
	public AlertDialog 		_typeImportDialog;
	/**
	 * Selected row of the type dialog. It is -1 until the user picks one and is reset by each
	 * startImport.
	 */
	public int 				_importType = -1;
	/**
	 * Coordinate order shown in the first menu entry. It is read from PNEZ.ini in startImport and
	 * flipped by repeat clicks on that entry.
	 */
	public boolean 			_isPNEZ = true;
	/**
	 * Last whole percent pushed to _progress. updatePercent posts only when a new value is at
	 * least one above it.
	 */
	public int 				_percent = 0;
	/**
	 * Lets the first click on entry 0 select it without flipping the PNEZ order.
	 */
	public boolean 			_isFirstClick;

	public JavadImport(JavadActivity activity, ImportDelegate delegate) {
		_activity = activity;
		_delegate = delegate;
	}

	/**
	 * Translates through the activity when there is one. Without an activity the source text is
	 * returned unchanged, so background code can call it freely.
	 */
	public String __(String source) {
		if (_activity != null) {
			return _activity.__(source);
		}

		return source;
	}

	/**
	 * Runs where _progressHandler was created, after message 2. It reports the file picked in
	 * ImportPointsActivity as successfully imported, then tells the job the import is complete.
	 */
	public void asciiFinishAfterImport() {
		if (_delegate != null) {
			String fileName = ImportPointsActivity.getSelectedFileName();
			_delegate.importCompleted( true, fileName );
		}

		if (_job != null ) {
			_job.importComplete();
		}
	}

    public void chooseDwgFile(JavadActivity act) {
        // Opens the file chooser in save mode, filtered to .dwg and .dxf and starting in the job
        // folder. Its completion writes a new drawing at the chosen path only when no file exists
        // there yet. The request code is 6.
        Intent intent = new Intent(act, FileChooserActivity.class);
        
        ArrayList<String> exts = new ArrayList<String>();
        exts.add(".dwg");
        exts.add(".dxf");
        
        intent.putStringArrayListExtra("EXTENSIONS", exts);
        
        intent.putExtra("SaveDialog", true);
        intent.putExtra("PreferredFileName", "Drawing");
        intent.putExtra("FileSharing", false);
        intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
        
        FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
            @Override
            public void chooseFile(String filePath, boolean shouldOpen) {
                File file = new File(filePath);
                // An existing file is left untouched; only a new path gets an empty drawing
                // written to it.
                if (!file.exists()) {
                    File tempFile = FileFunctions.getScopedFileCopy(file);
                    try {
                        // If init throws, the library is loaded by name once and recorded as
                        // TEIGHA. When a library was already recorded as loaded, or that load also
                        // fails, the callback returns without writing anything.
                        TeighaDWGJni.init();
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                        if (TeighaDWGJni.loadedLibrary != TeighaDWGJni.LIBRARY.NONE) {
                            return;
                        }
                        try {
                            System.loadLibrary("teigha_jni");
                            TeighaDWGJni.loadedLibrary = TeighaDWGJni.LIBRARY.TEIGHA;
                        } catch (java.lang.UnsatisfiedLinkError e2) {
                            return;
                        }
                    }


                    // The export database is created and saved at the chosen absolute path, not at
                    // the scoped copy.
                    TeighaDWGJni.createExportFile(file.getAbsolutePath());
                    TeighaDWGJni.saveDatabase(file.getAbsolutePath());

                    // getScopedFileCopy may hand back a different file; only such a distinct copy
                    // is deleted afterwards.
                    if (!tempFile.equals(file)) {
                        FileFunctions.deleteFile(tempFile);
                    }
                }
            }
        });
        
        act.startActivityForResult(intent, 6);
        
    }

	/**
	 *
	 * @param dwg
	 */
	public void createDwg(final String dwg) {
		// Writes an empty drawing at the given path and closes the export database. If no DWG
		// library is loaded it shows a toast and returns. startImport uses it when the destination
		// is itself a drawing.
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
			if (_activity != null) {
				Toast.makeText(_activity,
						__("Dwg is unsuppurted"),
						Toast.LENGTH_LONG).show();
			}
			return;
		}

		TeighaDWGJni.init();
		TeighaDWGJni.createExportFile(dwg);

		TeighaDWGJni.saveDatabase(dwg);

		// Close the database...
		TeighaDWGJni.closeExportDatabase();

	}

	/**
	 *
	 * @param immaginaryFile
	 * @param format
	 * @param dataset
	 * @param swapXY
	 * @param shouldImportComplexObjects
	 */
	public void doImport(final File immaginaryFile, final int format, final int dataset, final boolean swapXY, final int shouldImportComplexObjects) {
		// Shows a horizontal progress dialog, then runs the import on a new thread. Nothing
		// happens without an activity, because the dialog needs one.
		if (_activity == null) {
			return;
		}

		_progress = new ProgressDialog(_activity);
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setTitle(__("Import"));
		_progress.setMessage(__("Importing"));

		_importResult = "";

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				final File file;
				// The database observer is removed while records are stored. The same observer is
				// registered again at the end of the worker thread.
				JobDB db = JobDB.getInstance();
				final JobDbObserver observer = db.getObserver();
				db.registerObserver(null);

                FileFunctions.getScopedFileCopy(immaginaryFile);

                file = immaginaryFile;

				if (file != null) {
					// Format 1 goes through importDWG. Every other format goes through
					// importNative, whose returned message becomes the completion toast.
					if (format == 1) {
						importDWG(file.getPath(), dataset);
					} else {
						_importResult = importNative(file.getPath(), format, dataset, swapXY, _shouldImportComplexObjects);
					}

                    if (!file.equals(immaginaryFile)){
                        FileFunctions.deleteFile(file);
                    }
				}

				if (_activity != null) {
					// Completion is posted to the UI thread: pick the message, dismiss the dialog,
					// notify the delegate with success true, then show the toast.
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String toastMessage;
							if (_importResult != null
									&& _importResult.length() > 0) {
								toastMessage = _importResult;
							} else {
								toastMessage = __("Imported OK");
							}

							if (_progress != null) {
								_progress.dismiss();
								_progress = null;
							}

							if (_delegate != null) {
							    _delegate.importCompleted(true,file.getPath());
							}

							if (_activity != null) {
								_activity.showToastLong(toastMessage);
							}
						}
					});
				}

				// The observer is restored on the worker thread right after posting, so this can
				// happen before the UI runnable has run.
				db.registerObserver(observer);
			}
		});

		// Cancel only dismisses the dialog; the worker thread keeps importing and still posts its
		// completion.
		_progress.setButton(DialogInterface.BUTTON_NEGATIVE,
				__("Cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int arg1) {
						di.dismiss();
					}
				});

		// The dialog is shown before the thread starts, so updatePercent calls from the worker
		// have a dialog to update.
		_progress.show();
		thread.start();
	}

	/* (non-Javadoc)
	 * @see com.eldenia.importexport.gui.NativeImportDelegate#doNativeImport(int, java.io.File, boolean, int)
	 */
	@Override
	public boolean doNativeImport(final int format, final File immaginaryFile, final boolean swapXY, final int shouldImportComplexObjects) {
		// Callback from the native import screen. It returns true as soon as the background import
		// has been started, not when it finishes.
		_shouldImportComplexObjects = shouldImportComplexObjects;
        doImport(immaginaryFile, format, _dataset, swapXY, shouldImportComplexObjects);
		
		return true;
	}

	public File getPNEZSettingsFile() {
		// PNEZ.ini in the settings folder holds the single IsPNEZ flag that isPNEZ and setIsPNEZ
		// read and write.
		return new File(FileFunctions.getSettingsFolder(), "PNEZ.ini");
	}
	
	public void importAscii() {
		// Started as the ImportPointsActivity completion. It shows a blocking dialog and runs
		// importAsciiInThread on a worker thread. It then posts message 2, so the dialog is
		// dismissed and asciiFinishAfterImport runs on the looper of the thread that created the
		// handler.
		_progressDialog = new ProgressDialog(_activity);
		_progressDialog.setMessage(__("Import / Adding..."));
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);
		_progressDialog.show();
		
		// The handler reads _progressDialog when each message arrives, so a reused handler updates
		// the dialog of the current import.
		if (_progressHandler == null) {
			_progressHandler = new Handler() {

				@Override
				public void handleMessage( final Message msg ) {
					if (msg.what == 1) {
						Integer value = (Integer)msg.obj;
						if (_progressDialog != null) {
							_progressDialog.setProgress(value);
						}
					} else if (msg.what == 2) {
						if (_progressDialog != null) {
							_progressDialog.dismiss();
						}

						asciiFinishAfterImport();
					}
				}
			};
		}
		
		Thread importThread = new Thread() {
			@Override
			public void run() {
				importAsciiInThread();
				
				if (_progressHandler != null) {
					final Message msg = Message.obtain(_progressHandler, 2);
					if (msg != null) {
						msg.sendToTarget();
					}
				}
			}
		};
		
		importThread.start();
	}
	
	public void importAsciiInThread() {
        // Takes the points parsed by ImportPointsActivity and assigns them the selected coordinate
        // system, or the current working one when none was chosen. It converts them to the working
        // system and stores design or TS points through _job. Items of any other type and points
        // without a coordinate are skipped.
        ArrayList<?> resultArray = ImportPointsActivity.getResultArray();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSGUID cwsguid = ImportPointsActivity.getSelectedCSID();
		
		if (cwsguid == null) {
			cwsguid = cf.getCWS().csid;
		}


		_job.beginTransaction();

		int percent = 0;

		for (int i = 0; i < resultArray.size(); ++i) {
			// Example with 250 items: at i = 3 the value is 1.2, which exceeds 0 by more than 1,
			// so 1 is sent. The next message waits until the value passes 2, at i = 6 (2.4).
			double newPercent = ((double)i) * 100d / ((double)resultArray.size());
			
			if (newPercent - percent > 1d) {
				percent = (int)newPercent;
				if (_progressHandler != null) {
					final Message msg = Message.obtain(_progressHandler, 1, Integer.valueOf(percent));
					if (msg != null) {
						msg.sendToTarget();
					}
				}
			}
			
			Object item = resultArray.get(i);
			if (item instanceof DesignPoint) {
				DesignPoint point = (DesignPoint)item;
				Coordinate coord = point.getCoordinate();
				if (coord == null) {
					continue;
				}
				coord.csid = cwsguid;

				// NaN components are replaced with 0 before conversion so the converter gets
				// finite input. They are checked again after conversion, so a NaN result is stored
				// as 0.
				if (Double.isNaN(coord.c[0])) {
					coord.c[0] = 0;
				}
				if (Double.isNaN(coord.c[1])) {
					coord.c[1] = 0;
				}
				if (Double.isNaN(coord.c[2])) {
					coord.c[2] = 0;
				}

				cf.toCWS(coord);

				if (Double.isNaN(coord.c[0])) {
					coord.c[0] = 0;
				}
				if (Double.isNaN(coord.c[1])) {
					coord.c[1] = 0;
				}
				if (Double.isNaN(coord.c[2])) {
					coord.c[2] = 0;
				}

				// Only a clone is converted to WGS84, so coord keeps its working-system values
				// when stored.
				cf.toWGS84(coord.clone());
				
				point.setCoordinates(coord);
				
				_job.storeDesignPoint(point);
			} else if (item instanceof TSPoint) {
				TSPoint point = (TSPoint)item;
				Coordinate coord = point.getCoordinate();
				if (coord == null) {
					continue;
				}
				coord.csid = cwsguid;

				if (Double.isNaN(coord.c[0])) {
					coord.c[0] = 0;
				}
				if (Double.isNaN(coord.c[1])) {
					coord.c[1] = 0;
				}
				if (Double.isNaN(coord.c[2])) {
					coord.c[2] = 0;
				}

				cf.toCWS(coord);

				if (Double.isNaN(coord.c[0])) {
					coord.c[0] = 0;
				}
				if (Double.isNaN(coord.c[1])) {
					coord.c[1] = 0;
				}
				if (Double.isNaN(coord.c[2])) {
					coord.c[2] = 0;
				}

				cf.toWGS84(coord.clone());
				
				point.setCoordinates(coord);
				
				_job.storeTSPoint(point);
			}

			// Commits at i = 0, 300, 600 and so on, then opens a new transaction. The commit after
			// the loop covers the remaining items.
			if (i % 300 == 0) {
				_job.setTransactionSuccessful();
				_job.endTransaction();
				_job.beginTransaction();
			}
		}

		_job.setTransactionSuccessful();
		_job.endTransaction();

	}
	
	/**
	 *
	 * @param dwgPath
	 * @param dataset
	 */
	public void importDWG(String dwgPath, int dataset) {
		// Reads model-space points, lines and circles from the drawing and stores them in _job as
		// design points and complex objects on the current layer. Drawing values pass through
		// ToMeteres, and the drawing's second value becomes the coordinate's first.
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
			if (_activity != null) {
				Toast.makeText(_activity,
						__("Dwg import is unsuppurted"),
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		TeighaDWGJni.init();
		TeighaDWGJni.open(dwgPath);

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSGUID cwsguid = cf.getCWS().csid;

		// Import Points
		double pointCoords[] = TeighaDWGJni.getModelSpacePoints(dwgPath);
		Log.d("JNI", String.format("Lines Size: %d", pointCoords.length));

		// Points arrive as a flat x,y,z array. Integer division drops a trailing partial triple,
		// so 10 values give 3 points.
		int pncCount = (int)Math.floor(pointCoords.length / 3);
		for (int i = 0; i < pncCount; ++i) {
			DesignPoint pnt = new DesignPoint();
			// Every point's name comes from the job's generator seeded with "a1".
			pnt.name = _job.generateNextDesignPointNameForImport("a1");
			

			Coordinate coord = new Coordinate(cwsguid, 
					                    ConvertAndFormat.getInstance().ToMeteres(
					                    pointCoords[3*i + 1]),
					                    ConvertAndFormat.getInstance().ToMeteres(
					                    pointCoords[3*i]),
					                    ConvertAndFormat.getInstance().ToMeteres(
					                    pointCoords[3*i + 2])
					                    );
	
			cf.toWGS84(coord.clone());
			
			pnt.setCoordinates(coord);
			
			_job.storeDesignPoint(pnt);

		}
		
		// Import Lines
		
		long[] lines = TeighaDWGJni.getModelSpaceLineHandles(dwgPath);
		
		JobDB db = JobDB.getInstance();
		Layer layer = db.findLayerById(db.getCurrentLayerId());

		{
			// At most 200 lines are imported from one drawing.
			final int maxObjects = 200;
            
			for (int i = 0; i < Math.min(lines.length, maxObjects); ++i) {
				
				int[] color = TeighaDWGJni.getEntityColor( lines[i], dwgPath);
				double[] vertex = TeighaDWGJni.getEntityVertices( lines[i], dwgPath ); 
				// The colour array holds r,g,b,a; it is packed into ARGB, so {255,0,0,255} becomes
				// 0xFFFF0000.
				int argb = (color[3] << 24) | (color[0] << 16) | (color[1] << 8) | color[2];
				
				VSComplexObject o = new VSComplexObject(layer);
				o.type = VSComplexObject.ComplexObjectType.CO_POLYLINE;
				o.name = "";
				o.code = "";
				o.comment = "";
				o.setLineColor(argb);
				
				// Each vertex triple becomes one polyline vertex, with the same axis exchange as
				// the points.
				for (int v = 0; v < vertex.length / 3; ++v) {
					VSVertex vertex3D = new VSVertex(
							new Coordinate(cwsguid, 
                                    ConvertAndFormat.getInstance().ToMeteres(
                            		        vertex[3*v + 1]), 
                                    ConvertAndFormat.getInstance().ToMeteres(                            		        
                            		        vertex[3*v]), 
                                    ConvertAndFormat.getInstance().ToMeteres(                            		        
                            		        vertex[3*v + 2])
                                        ));
					o.addVertex(vertex3D);
				}
				
				_job.storeComplexObject(o, false);			
				
			}
		}
		
		// Import Circles
		
		{
			long[] circles = TeighaDWGJni.getModelSpaceCircleHandles(dwgPath);
			
			final int maxObjects = 200;
            
			for (int i = 0; i < Math.min(circles.length, maxObjects); ++i) {
				
				double[] vertex = TeighaDWGJni.getEntityVertices( circles[i], dwgPath ); 
				
				// A circle needs at least four values: the centre x, y, z and then the radius.
				if (vertex == null || vertex.length < 4) {
					continue;
				}
				
				int[] color = TeighaDWGJni.getEntityColor( circles[i], dwgPath);
				int argb = (color[3] << 24) | (color[0] << 16) | (color[1] << 8) | color[2];
				
				VSComplexObject o = new VSComplexObject(layer);
				o.type = VSComplexObject.ComplexObjectType.CO_CIRCLE;
				o.setLineColor(argb);

				VSVertex vertex3D = new VSVertex(
						new Coordinate(cwsguid, 
                                ConvertAndFormat.getInstance().ToMeteres(                        		        
						        vertex[1]),
                                ConvertAndFormat.getInstance().ToMeteres(                        		        
						        vertex[0]),
                                ConvertAndFormat.getInstance().ToMeteres(                        		        
						        vertex[2])) );
				o.addVertex(vertex3D);

				// vertex[3] is the radius; only the centre goes through ToMeteres.
				o.setRadius(vertex[3]);

				_job.storeComplexObject(o, false);			
			}
			
		}
		
		// Import Arcs
		
		{
			long[] arcs = TeighaDWGJni.getModelSpaceArcHandles(dwgPath);
			
			final int maxObjects = 200;
			
			for (int i = 0; i < Math.min(arcs.length, maxObjects); ++i) {
		
				int[] color = TeighaDWGJni.getEntityColor( arcs[i], dwgPath);
				
				int alpha = color[3];
				int red = color[0];
				int green = color[1];
				int blue = color[2];
			}
		}
		
		// Completion is reported before the drawing is closed and the library released.
		if (_delegate != null) {
			_delegate.importCompleted( true, dwgPath );			
		}
		
		TeighaDWGJni.close();
		TeighaDWGJni.finit();
	}
	
	/**
	 *
	 * @param dwgPath
	 * @param isSwap
	 * @param importType
	 * @return
	 */
	@Override
	public boolean importDwg(String dwgPath, boolean isSwap, int importType) {
		// Imports a drawing for the delegate. importType 0 imports points only; 1 imports points
		// plus block references and map geometry; 2 imports block references and geometry without
		// plain points. Points and block references are stored in _job. Lines, circles, arcs and
		// TIN faces go to the delegate to draw.
		if (TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.NONE) {
			if (_activity != null) {
    			Toast.makeText(_activity,
						__("Dwg import is unsuppurted"),
						Toast.LENGTH_LONG).show();
    		}
			return false;
		}

		try {
			// Same fallback as chooseDwgFile: one load of the library by name when init fails and
			// no library is recorded yet.
			TeighaDWGJni.init();
		} catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            if (TeighaDWGJni.loadedLibrary != TeighaDWGJni.LIBRARY.NONE) {
                return false;
            }
            try {
                System.loadLibrary("teigha_jni");
                TeighaDWGJni.loadedLibrary = TeighaDWGJni.LIBRARY.TEIGHA;
            } catch (java.lang.UnsatisfiedLinkError err) {
                return false;
            }
		}

        // Every entity query that follows passes the same path to identify the open drawing.
        TeighaDWGJni.openImportFile(dwgPath);

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		CSGUID cwsguid = cf.getCWS().csid;

		if ( importType == 0 || importType == 1) {
			// Import Points
			double pointCoords[] = TeighaDWGJni.getModelSpacePoints(dwgPath);

			if (pointCoords != null) {
				int pncCount = (int)Math.floor(pointCoords.length / 3);
				for (int i = 0; i < pncCount; ++i) {
					DesignPoint pnt = new DesignPoint();

					pnt.name = _job.generateNextDesignPointNameForImport("a1");

					Coordinate coord;

					// With isSwap the drawing's x,y order is kept; otherwise the first two values
					// are exchanged before metre conversion.
					if (isSwap) {
						coord = new Coordinate(cwsguid,
								ConvertAndFormat.getInstance().ToMeteres(
										pointCoords[3*i]),
								ConvertAndFormat.getInstance().ToMeteres(
										pointCoords[3*i + 1]),
								ConvertAndFormat.getInstance().ToMeteres(
										pointCoords[3*i + 2])
						);

					} else {
						coord = new Coordinate(cwsguid,
							ConvertAndFormat.getInstance().ToMeteres(
									pointCoords[3*i + 1]),
							ConvertAndFormat.getInstance().ToMeteres(
									pointCoords[3*i]),
							ConvertAndFormat.getInstance().ToMeteres(
									pointCoords[3*i + 2])
						);
					}

					cf.toWGS84(coord.clone());

					pnt.setCoordinates(coord);

					_job.storeDesignPoint(pnt);

				}
			}
		}

		if (importType == 1 || importType == 2) {
			// Import blockRefs
			long[] blockRefs = TeighaDWGJni.getModelSpaceBlockRefs(dwgPath);

			for (int i = 0; i < blockRefs.length; ++i) {
				// Only block references with a non-empty point attribute become design points,
				// named from that attribute text.
				String stringPoint = TeighaDWGJni.getBlockRefPointAttribute(blockRefs[i], dwgPath);
				if (stringPoint != null && !stringPoint.isEmpty()) {
					int[] color = TeighaDWGJni.getEntityColor(blockRefs[i], dwgPath);
					int alpha = color[3];
					int red = color[0];
					int green = color[1];
					int blue = color[2];

					double[] pos = TeighaDWGJni.getBlockRefPosition(blockRefs[i], dwgPath);

					DesignPoint pnt = new DesignPoint();
					pnt.name = _job.generateNextDesignPointNameForImport(stringPoint);

					Coordinate coord;
					if (isSwap) {
						coord = new Coordinate(cwsguid,
								ConvertAndFormat.getInstance().ToMeteres(
										pos[0]),
								ConvertAndFormat.getInstance().ToMeteres(
										pos[1]),
								ConvertAndFormat.getInstance().ToMeteres(
										pos[2])
						);
					} else {
						coord = new Coordinate(cwsguid,
								ConvertAndFormat.getInstance().ToMeteres(
										pos[1]),
								ConvertAndFormat.getInstance().ToMeteres(
										pos[0]),
								ConvertAndFormat.getInstance().ToMeteres(
										pos[2])
						);

					}
					cf.toWGS84(coord.clone());

					pnt.setCoordinates(coord);

					_job.storeDesignPoint(pnt);

				}
			}
		}

		if (importType == 1 || importType == 2) {
			long[] lines = TeighaDWGJni.getModelSpaceLineHandles(dwgPath);

			{
				// Lines are capped by the MapSettings import quantity; circles and arcs are capped
				// at 200 each.
				for (int i = 0; i < Math.min(lines.length, MapSettings.getInstance().getMaxImportQuantity()); ++i) {

					int[] color = TeighaDWGJni.getEntityColor(lines[i], dwgPath);
					double[] vertex = TeighaDWGJni.getEntityVertices(lines[i], dwgPath);
					int argb = (color[3] << 24) | (color[0] << 16) | (color[1] << 8) | color[2];

					if (_delegate != null) {
						_delegate.addComplexToMap(argb, vertex, isSwap);
					}
				}
			}

			// Import Circles
			{
				long[] circles = TeighaDWGJni.getModelSpaceCircleHandles(dwgPath);

				final int maxObjects = 200;

				for (int i = 0; i < Math.min(circles.length, maxObjects); ++i) {

					double[] vertex = TeighaDWGJni.getEntityVertices(circles[i], dwgPath);

					if (vertex == null || vertex.length < 4) {
						continue;
					}

					int[] color = TeighaDWGJni.getEntityColor(circles[i], dwgPath);
					int argb = (color[3] << 24) | (color[0] << 16) | (color[1] << 8) | color[2];

					if (_delegate != null) {
						// in one entity vertex contains x,y,z and radius
						_delegate.addComplexToMap(argb, vertex, isSwap, 4);
					}
				}
			}

			// Import Arcs
			{
				JobDB db = JobDB.getInstance();
				Layer layer = db.findLayerById(db.getCurrentLayerId());
				long[] arcs = TeighaDWGJni.getModelSpaceArcHandles(dwgPath);

				final int maxObjects = 200;

				for (int i = 0; i < Math.min(arcs.length, maxObjects); ++i) {

					double[] vertex = TeighaDWGJni.getEntityVertices(arcs[i], dwgPath);

					if (vertex == null || vertex.length < 4) {
						continue;
					}

					int[] color = TeighaDWGJni.getEntityColor(arcs[i], dwgPath);
					int argb = (color[3] << 24) | (color[0] << 16) | (color[1] << 8) | color[2];

					// center_x, center_y, center_z, radius, angle from, angle to
					double x = vertex[0], y = vertex[1], z = vertex[2], radius = vertex[3], angleFrom = vertex[4], angleTo = vertex[5];

					{
						VSComplexObject o = new VSComplexObject(layer);
						o.type = VSComplexObject.ComplexObjectType.CO_ARC;
						o.setLineColor(argb);

						double centerY = y, centerX = x;
						double radiusX2 = radius;
						// Example: centre (0,0), radius 10, from 0 to π/2 gives start (10,0),
						// middle (7.07,7.07) and end (0,10).
						double startX = centerX + Math.cos(angleFrom) * radiusX2;
						double startY = centerY + Math.sin(angleFrom) * radiusX2;
						double middleX = centerX + Math.cos((angleFrom + angleTo) / 2d) * radiusX2;
						double middleY = centerY + Math.sin((angleFrom + angleTo) / 2d) * radiusX2;
						double endX = centerX + Math.cos(angleTo) * radiusX2;
						double endY = centerY + Math.sin(angleTo) * radiusX2;

						// The arc is passed as three points, all at the centre's height.
						double[] arcVertex = new double[]{
								startX, startY, z,
								middleX, middleY, z,
								endX, endY, z
						};

						if (_delegate != null) {
							_delegate.addComplexToMap(argb, arcVertex, isSwap, 5);
						}

					}
				}

			}

			// Import TIN Faces
			{
				long[] faces = TeighaDWGJni.getModelSpaceFacesHandles(dwgPath);                				

				for (int i = 0; i < faces.length; ++i) {
					double[] vertex = TeighaDWGJni.getEntityVertices( faces[i], dwgPath );

					// A face needs at least nine values: three x,y,z corners.
					if (vertex.length < 9) {
						continue;
					}
					
					// With isSwap, x and y are exchanged within each corner, including a fourth
					// corner at indexes 9 and 10 when present.
					if (isSwap) {
						if (vertex.length > 1) {
							swap(vertex, 0, 1);
						}
						if (vertex.length > 4) {
							swap(vertex, 3, 4);
						}
						if (vertex.length > 7) {
							swap(vertex, 6, 7);
						}
						if (vertex.length > 10) {
							swap(vertex, 9, 10);
						}
					}

					if (_delegate != null) {
						_delegate.addTriangleToMap(vertex);
					}
				}

			}
		}

		if (_delegate != null) {
			_delegate.importCompleted(true, dwgPath);
		}

		return false;
	}
	
	/**
	 *
	 * @param vertex
	 * @param x
	 * @param y
	 */
	public void swap(double[] vertex, int x, int y) {
		// Exchanges two entries of the array in place; both indexes must be within the array.
		double temp = vertex[x];
		vertex[x] = vertex[y];
		vertex[y] = temp;
	}

    /**
     * 
     * @param fileName
     */
	public File unzipFile(String fileName, String extension) {
		// Empties the "unzip" folder in the trash folder and extracts the archive into it. It
		// returns the first top-level file ending in the extension, skipping names that start with
		// "proto_.xml". Failing that, each nested .zip is extracted beside itself and searched one
		// level down. It returns null when the folder cannot be deleted, any extraction fails, or
		// nothing matches.
		File xmlFile = null;
		File zipedXmlFile = new File(fileName);

		File unzipFolder = new File(FileFunctions.getTrashFolder(), "unzip");
		if (unzipFolder.exists()) {
			try {
				FileFunctions.deleteFolder(unzipFolder);
			} catch (IOException e) {
				return null;
			}
		}
		
		if (!unzipFolder.exists()) {
			unzipFolder = FileFunctions.makeSubfolder(FileFunctions.getTrashFolder(), "unzip");
		}
		
		String unzipedFileName = ZipFunctions.unZipIt( zipedXmlFile, unzipFolder );

		if (unzipedFileName == null) {
			return null;
		}

		File[] contents = unzipFolder.listFiles();
		
		for (File file : contents) {
			// indexOf returning 0 means the name starts with that text.
			if (file.getName().indexOf("proto_.xml") == 0) {
				continue; 				
			}

			if (file.getName().toLowerCase().endsWith(extension)) {
				return file;
			}
		}

		for (File file : contents) {
			if (!file.getName().toLowerCase().endsWith(".zip")) {
				continue;
			}
			
			String unzipFolderName = file.getName();
			// The nested folder takes the archive name without its last extension, so
			// "data.v2.zip" becomes "data.v2".
			int dotpos = unzipFolderName.lastIndexOf('.');
			if (dotpos > 0) {
				unzipFolderName = unzipFolderName.substring(0, dotpos);
			}

			File unzipFolder2 = new File(file.getParentFile(), unzipFolderName );
			unzipedFileName = ZipFunctions.unZipIt( file, unzipFolder2 );
			
			// A failed nested extraction returns null at once, without trying later archives.
			if (unzipedFileName == null) {
				return null;
			}
			
			File[] contents2 = unzipFolder2.listFiles();
			for (File file2 : contents2) {
				if (file2.getName().toLowerCase().endsWith(extension)) {
					return file2;
				}
			}
		}
		
		return xmlFile;
	}
	
	public void updatePercent(double newPercent) {
		// Called from the worker thread. With _percent at 3, a value of 3.9 posts nothing and 4.0
		// posts 4. The runnable reads _percent when it runs, so it shows the latest value.
		if (newPercent - _percent >= 1) {
			_percent = (int)newPercent;
			if (_activity != null) {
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

	public boolean isPNEZ() {
		// Defaults to true (PNEZ) when the file or the key is missing.
		IniFile f = new IniFile();
		f.readIniFile(getPNEZSettingsFile());
		return f.extractIniValueBool("PNEZ", "IsPNEZ", true);
	}

	public void setIsPNEZ(boolean value) {
		// Rereads the file so its other values are kept, then writes IsPNEZ as "1" or "0".
		IniFile f = new IniFile();
		f.readIniFile(getPNEZSettingsFile());
		f.setValue("PNEZ", "IsPNEZ", value ? "1" : "0");
		f.saveIniFile(getPNEZSettingsFile(), f.getString());
	}

	public void startImport(final boolean isNative, final int dataset, final StoreDataImportInterface importDestination) {

		if (_activity == null) {
			return;
		}

		_job = importDestination;
        _dataset = dataset;
		_importType = -1;

		_isPNEZ = isPNEZ();

		String asciiTranslation = __(_isPNEZ ? "PNEZ comma text file (*.txt)" : "PENZ comma text file (*.txt)");
		
		_isFirstClick = true;
		
		CharSequence [] variants = new CharSequence[] {  
				asciiTranslation,
				__("ASCII file *.txt ..."),
				__("AutoCad Drawing *.dwg, *.dxf"),
				__("NetCAD *.ncn"),
		        __("MapInfo *.mif, *.tab"),
				__("ESRI ArcGis *.shp"),
				__("Google KML *.kml"),
				__("LandXML *.xml"),
				__("Credo *.top"),
				__("RossReestr *.xml, *.zip"),
				__("Leica GSI *.gsi"),
				__("Sokkia SDR33 *.sdr"),
				__("Carlson RW5 *.rw5"),
				__("Digitals TXT *.txt"),
				__("Panorama TXF *.txf")
		};

		// For a drawing destination, row 2 creates an empty drawing instead of importing one.
		if (importDestination instanceof StoreDataImportInterfaceToDWG) {
			variants[2] = __("Empty Drawing *.dwg");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);  
		builder.setTitle(__("Select Import Type")); 
		// The item listener only records the row; the work is done when Import is pressed.
		builder.setSingleChoiceItems(variants, _importType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( final DialogInterface dialog, final int which ) {
				_importType = which;
				
				// The first click on row 0 only selects it. Each later click on row 0 in the same
				// dialog flips the order, saves it and relabels the row, because other rows do not
				// reset _isFirstClick.
				if (_importType == 0) {
					// a repeated click on the first item toggles PNEZ / PENZ order
					if (_isFirstClick) {
						_isFirstClick = false;
					} else {
						_isPNEZ = !_isPNEZ;
						setIsPNEZ(_isPNEZ);
						
						String asciiTranslation = __(_isPNEZ ? "PNEZ comma text file (*.txt)" : "PENZ comma text file (*.txt)");
						
						AppCompatCheckedTextView textView = null;
						if (_typeImportDialog != null) {
							textView = (AppCompatCheckedTextView)_typeImportDialog.findViewById(android.R.id.text1);
						}
						if (textView != null) {
							textView.setText(asciiTranslation);
						}
					}
				}
			}
		});

		builder.setPositiveButton(__("Import"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing Import with no row selected shows a toast instead of an import.
				if (_importType == -1) {
                    _activity.showToastLong(__("Type is not selected"));
					return;
				}
				
				// Datasets 0, 2 and 3 parse design points and dataset 1 TS points. Datasets 2 and
				// 3 clear the shared result array first. The completion runs importAscii; the
				// request code is 5.
				if (_importType == 1)  { // ASCII
					Intent intent = new Intent(_activity, ImportPointsActivity.class);
					if (dataset == 0) {
						intent.putExtra("ClassType", DesignPoint.class.getName() );
					}
					if (dataset == 1) {
						intent.putExtra("ClassType", TSPoint.class.getName());
					}
					if (dataset == 2 || dataset == 3) {
						intent.putExtra("ClassType", DesignPoint.class.getName());
						ImportPointsActivity.clearResultArray();
					}
					
					ImportPointsActivity.setCompletion(new Runnable() {
						
						@Override
						public void run() {
							importAscii();
						}
					});
					
					_activity.startActivityForResult(intent, 5);
				} else if (_importType == 2) {
					
					// A drawing destination gets an empty drawing written to its file, and nothing
					// is imported.
					if (importDestination instanceof StoreDataImportInterfaceToDWG) {
						createDwg(((StoreDataImportInterfaceToDWG)importDestination)._dwg.getAbsolutePath());
						return;
					}					
					
					DwgImportPreferenceFragment.setDwgImportDelegate(JavadImport.this);
					Intent intent = new Intent(_activity, DwgImportFragmentActivity.class);
					// The path passed is the job folder joined with the job name.
					intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
					_activity.startActivity(intent);
					
				} else {
					if (_delegate != null) {
						_delegate.prepareForDwgImport();
					}
					
					// Other
					NativeImportPreferenceFragment.setNativeImportDelegate(JavadImport.this);
					Intent intent = new Intent(_activity, NativeImportFragmentActivity.class);
					intent.putExtra("FilePathName", FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName());
					intent.putExtra("FileFormat", _importType);
					// Type 9 disables complex objects; every other native type enables them.
					_shouldImportComplexObjects = (_importType == 9) ? 0 : 1;							
					intent.putExtra("ShouldImportComplexObjects", _shouldImportComplexObjects);							
					_activity.startActivity(intent);
				}
				
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			}
		});
		
		_typeImportDialog = builder.create();
		_typeImportDialog.show();
	}

	public String importNative(String nativeFileName, int format, int dataset, boolean isCoord, int isComplex) {
		// Runs the native importer, which writes nativeFileName plus ".pnts" as comma-separated
		// text. It then parses that file into points, complex objects, text labels and TIN faces.
		// Points are stored in batched transactions and collected objects afterwards. It returns
		// "" on success or a translated error message.
		if (nativeFileName.toLowerCase().endsWith(".zip")) {
			// A .zip is replaced by the .xml found inside it before the native importer sees it.
			File unzipFile = unzipFile(nativeFileName, ".xml");

			if (unzipFile != null && unzipFile.exists()) {
				nativeFileName = unzipFile.getAbsolutePath();
			} else {
				return __("Can not unzip file!");
			}
		}
		
		DateFormat df = JobDB.getJobDateFormater();
		DateFormat df2 = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
		
		NativeImport na = new NativeImport();
		if (!na.isLibraryLoadedOK()) {
			return __("Can not load importexport library!");
		}
		
		int importDiffCode = na.makeImport(nativeFileName, format);
		// Only code 0 continues; any other code becomes "Import error #" followed by the code.
		if (importDiffCode == 0) {
			if (_activity != null) {
				_activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (_progress != null) {
							_progress.setMessage(__("Data loaded. Parsing..."));
						}
					}
				});
			}
			
			if (_activity != null) {
				// Marks the activity intent with dontUpdate before the records are written.
				_activity.getIntent().putExtra("dontUpdate", true);
			}
			
			JobDB db = JobDB.getInstance();
			Layer layer = db.findLayerById(db.getCurrentLayerId());
			
			MapRegion region = new MapRegion();

			// Without complex objects the whole 100% goes to reading. With them, reading takes 50
			// and storing objects the remaining 50.
			double 	percent = 100,
					processingPercent = 100;
			
			if (isComplex > 0) {
				percent = 50;				
			}
			
			processingPercent = 100 - percent;
			
			File pointsFile = new File(nativeFileName + ".pnts");
			if (!pointsFile.exists()) {
				return __("Import error");
			}
			
			ArrayList<VSComplexObject> objects = new ArrayList<VSComplexObject>();
			InputStream is = null;
			
			_percent = 0;

			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			CSGUID cwsguid = cf.getCWS().csid;
			// Format 6 coordinates are read as WGS84 instead of the working system.
			if (format == 6) {
				cwsguid = Coordinate.WGS84GUID();
			}
			
			try {

				is = FileFunctions.newFileInputStream(pointsFile);
				long pos = 0;
				double fileLen = pointsFile.length();

                // Keeps the percent division finite for an empty file.
                if (fileLen == 0) {
                    fileLen = 1;
                }

				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String str;
				
				int maxTotalSize = 15000;
				int maxObjectSize = 10000;
				int maxTotalVertexSize = 20000;
				int vertexObjectSize = 1000;
				int maxPointsSize = 15000;

				// When the job already holds more than 15000 entries of a kind, the cap for that
				// kind drops to 150 new entries.
				if (JobDB.getInstance().getDesignPoints().size() > 15000) {
					maxPointsSize = 150;
				}

				if (JobDB.getInstance().getTSPoints().size() > 15000) {
					maxTotalSize = 150;
				}

				if (JobDB.getInstance().getComplexObjects().size() > 15000) {
					maxObjectSize = 150;
					maxTotalVertexSize = 150;
					vertexObjectSize = 150;
				}

				_job.beginTransaction();

				VSComplexObject complexObject = null;
				int counterTIN = -1;
				int counterPointsTIN = -1;
				double pointsTIN[] = null;
				
				int recordCount = 0;
				int vertexCount = 0;
				int vertexSubsetCount = 0;
				int numberOfPoints = 0;
				int numberOfTSPoints = 0;
				
				while( (str = reader.readLine()) != null ){
					pos += str.length();					
					// Progress counts characters read, excluding newlines, against the file's byte
					// length. With percent 50, 500 of 1000 gives 25.
					updatePercent(pos * percent / fileLen);
										
					// Records are comma-separated; the first field is a keyword or the point name.
					String[] strList = str.split("\\,");

					if (strList == null || strList.length < 0) {
						continue;
					}
					
					String strCaption = strList[0];
					
					// A header needs three fields. Name, code, creation time, comment and colour
					// come from fields 1, 3, 4, 5 and 6; an unparsable colour is ignored.
					if (strCaption.equals("*polyline") ||
						strCaption.equals("*polygon") ) {
						if ( isComplex > 0 && strList.length >= 3 ) {
							complexObject = new VSComplexObject(layer);
							complexObject.type = strCaption.equals("*polygon") ? 
                                    VSComplexObject.ComplexObjectType.CO_POLYGON : 
                                    VSComplexObject.ComplexObjectType.CO_POLYLINE;
							complexObject.name = strList[1];
							complexObject.code = strList.length > 3 ? strList[3] : "";
							if (strList.length > 4) {
								if (strList[4] != null && strList[4].trim().length() > 0) {
									complexObject.creationdatetime = strList[4];
								}
							}
							complexObject.comment = strList.length > 5 ? strList[5] : "";
							
							if (strList.length > 6) {
								try {
									complexObject.setLineColor(Integer.parseInt(strList[6]));
								} catch (NumberFormatException e) {
									
								}
							}
						}
					}  else if ((isComplex > 0 && strCaption.equals("*polylineend")) ||
								strCaption.equals("*polygonend")) {
						if (complexObject != null) {
							// finalize polygon
							if (strCaption.equals("*polygonend") && !complexObject.isClosed()) {
								if (complexObject.vertices.size() > 0) {
									VSVertex vertexClone = new VSVertex(complexObject.vertices.get(0).getCoordinateClone());
									complexObject.addVertex(vertexClone);
								}
							}
							if (complexObject.vertices != null && complexObject.vertices.size() > 0) {
								objects.add(complexObject);
							}
							complexObject = null;
						}
					} else if (strCaption.equals("*TIN") && _delegate != null) {
						String strNumberOfPoints = reader.readLine(); // read number of points
						try {
							counterTIN = -1;
							counterPointsTIN = 0;
							// The MAX_VALUE/3 bound keeps tinPointCount * 3 from overflowing int.
							// A count that fails any check leaves pointsTIN null, which disables
							// the TIN branch below.
							int tinPointCount = Integer.parseInt(strNumberOfPoints);
							// every point takes at least one line of the file
							if (tinPointCount >= 0 && tinPointCount <= pointsFile.length()
									&& tinPointCount <= Integer.MAX_VALUE / 3) {
								pointsTIN = new double[tinPointCount * 3];
							} else {
								pointsTIN = null;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							pointsTIN = null;
						}
					} else if (strCaption.equals("*TINF") && _delegate != null) {
						// The face count line is read and discarded. counterTIN 0 makes later
						// three-field lines be read as faces.
						String pointsNumber = reader.readLine(); // read number of points count
						try {
							Integer.parseInt(pointsNumber);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						counterTIN = 0;
					} else if (strCaption.equals("*TINend")) {
						// end of the TIN section, nothing to do
					} else if (strCaption.equals("*text") && isComplex > 0) {
						if (strList.length >= 4) {
							VSComplexObject textObject = new VSComplexObject(layer);
							textObject.name = strList[1];
							
							if (strList.length > 5) {
								textObject.code = strList[5];
							}
							
							if (strList.length > 7) {
								textObject.comment = strList[7];
							}
							
							textObject.type = VSComplexObject.ComplexObjectType.CO_TEXT;
							
							String[] coordinates = new String[3];
							coordinates[0] = strList[2];
							coordinates[1] = strList[3];
							coordinates[2] = strList[4];
							
							if (isCoord) {
								coordinates[1] = strList[2];
								coordinates[0] = strList[3];
							}
                            
                            Coordinate coord = cf.stringsToCoordinate(coordinates, cwsguid);
                            
                            Coordinate wgs84 = coord.clone();
                            Coordinate delta = coord.clone();
                            cf.toWGS84(wgs84);
                            cf.toWGS84(delta);
                            
                            delta.setLat(wgs84.lat() + 0.00001);
                        
							VSVertex vertex = new VSVertex(wgs84.clone());
							textObject.addVertex(vertex);

							vertex = new VSVertex(delta.clone());
                            textObject.addVertex(vertex);							
                            
                            objects.add(textObject);                    
                            region.addPosition( wgs84.lat(), wgs84.lon() );
						}
						
					} else if ( _delegate != null && pointsTIN != null && strList.length == 3 ) {
						// TIN line: a vertex while reading points, a face of three vertex indexes after *TINF
						if (counterTIN >= 0) {
							try {
								int triIndex1 = Integer.parseInt(strList[0]);
								int triIndex2 = Integer.parseInt(strList[1]);
								int triIndex3 = Integer.parseInt(strList[2]);
								
								// An index is accepted when index*3 lies inside the array; the
								// length is a multiple of three, so index*3+2 fits too. With 4
								// points (length 12), index 3 reads 9 to 11.
								if (triIndex1 >= 0 && (triIndex1 * 3) < pointsTIN.length) {
									if (triIndex2 >= 0 && (triIndex2 * 3) < pointsTIN.length) {
										if (triIndex3 >= 0 && (triIndex3 * 3) < pointsTIN.length) {
											double[] triFace = new double[9];
											// isCoord exchanges the first two values of each
											// corner.
											if ( isCoord ) {
												triFace[0] = pointsTIN[triIndex1 * 3 + 1];
												triFace[1] = pointsTIN[triIndex1 * 3 + 0];
												triFace[2] = pointsTIN[triIndex1 * 3 + 2];

												triFace[3] = pointsTIN[triIndex2 * 3 + 1];
												triFace[4] = pointsTIN[triIndex2 * 3 + 0];
												triFace[5] = pointsTIN[triIndex2 * 3 + 2];

												triFace[6] = pointsTIN[triIndex3 * 3 + 1];
												triFace[7] = pointsTIN[triIndex3 * 3 + 0];
												triFace[8] = pointsTIN[triIndex3 * 3 + 2];
											} else {
												triFace[0] = pointsTIN[triIndex1 * 3 + 0];
												triFace[1] = pointsTIN[triIndex1 * 3 + 1];
												triFace[2] = pointsTIN[triIndex1 * 3 + 2];

												triFace[3] = pointsTIN[triIndex2 * 3 + 0];
												triFace[4] = pointsTIN[triIndex2 * 3 + 1];
												triFace[5] = pointsTIN[triIndex2 * 3 + 2];

												triFace[6] = pointsTIN[triIndex3 * 3 + 0];
												triFace[7] = pointsTIN[triIndex3 * 3 + 1];
												triFace[8] = pointsTIN[triIndex3 * 3 + 2];
											}

											_delegate.addTriangleToMap( triFace );
										}
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
                            counterTIN++;
						}

						// Each point line adds its n, e, h values while the array has room.
						if (counterPointsTIN < pointsTIN.length) {
							String[] coordinates = new String[3];
							coordinates[0] = strList[0];
							coordinates[1] = strList[1];
							coordinates[2] = strList[2];

							Coordinate coord = cf.stringsToCoordinate(coordinates, cwsguid);

							pointsTIN[counterPointsTIN++] = coord.n();
							pointsTIN[counterPointsTIN++] = coord.e();
							pointsTIN[counterPointsTIN++] = coord.h();
						}
					} else if ( strList.length >= 4 ) {
						String[] coordinates = new String[3];
						coordinates[0] = strList[1];
						coordinates[1] = strList[2];
						coordinates[2] = strList[3];

						// isCoord exchanges the first two coordinate fields.
						if (isCoord) {
							coordinates[1] = strList[1];
							coordinates[0] = strList[2];
						}

						Coordinate coord = cf.stringsToCoordinate(coordinates, cwsguid);

						Coordinate wgs84Coord = coord.clone();
						// coord is converted to the working system for storage. The WGS84 clone
						// feeds the map region and the complex-object vertices.
						cf.toCWS(coord);
						cf.toWGS84(wgs84Coord);
						
						region.addPosition( wgs84Coord.lat(), wgs84Coord.lon() );

						ListItem item = null;

						// Dataset 0 stores design points and 1 stores TS points. Dataset 2 only
						// collects points into ImportPointsActivity's result array. Dataset 3 adds
						// vertices to an open complex object, or stores design points.
						if (dataset == 0) {
							DesignPoint point = new DesignPoint();
							item = point;
							point.name = _job.generateNextDesignPointNameForImport(strCaption);
							point.setCoordinates(coord);
							if (strList.length > 4) {
								point.code = strList[4];
							}
							
							if (strList.length > 5 && strList[5] != null && strList[5].trim().length() > 0) {
								// The date is parsed with the job format and then with dd.MM.yyyy;
								// if both fail, no datetime is set.
								try {
									point.datetime = df.parse(strList[5]);
								} catch (ParseException e) {
									try {
										point.datetime = df2.parse(strList[5]);
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
								}
							}
							
							if (strList.length > 6) {
								point.description = strList[6];
							}

							// The && skips storing once the cap is reached. item is cleared when
							// not stored, so it is not referenced as a vertex.
							if (numberOfPoints < maxPointsSize && _job.storeDesignPoint(point)) {
								numberOfPoints++;
							} else {
								item = null;
							}
						} else if (dataset == 1) {
							TSPoint p = new TSPoint();
							p.name = _job.generateNextTSPointNameForImport(strCaption);
							p.setCoordinates(coord);
							if (strList.length > 4) {
								p.code = strList[4];
							}
							if (strList.length > 5 && strList[5] != null && strList[5].trim().length() > 0) {
								p.time = strList[5];
							}
							if (strList.length > 6) {
								p.description = strList[6];
							}

							if (numberOfTSPoints < maxTotalSize && _job.storeTSPoint(p)) {
								numberOfTSPoints++;
							} else {
								p = null;
							}
							item = p;
						} else if (dataset == 2) {
							DesignPoint point = new DesignPoint();
                            point.name = _job.generateNextDesignPointNameForImport(strCaption);
							point.setCoordinates(coord);
							if (strList.length > 4) {
								point.code = strList[4];
							}
							
							if (strList.length > 5 && strList[5] != null && strList[5].trim().length() > 0) {
								try {
									point.datetime = df.parse(strList[5]);
								} catch (ParseException e) {
									try {
										point.datetime = df2.parse(strList[5]);
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
								}
							}
							
							if (strList.length > 6) {
								point.description = strList[6];
							}
							
							if (numberOfPoints < maxPointsSize) {
								numberOfPoints++;
								((ArrayList) ImportPointsActivity.getResultArray()).add(point);
							}
						} else if (dataset == 3) {
							if (isComplex > 0 && complexObject != null) {
								if (vertexCount < maxTotalVertexSize && complexObject.vertices.size() < maxObjectSize) {
									// keep only every 10th vertex of very long objects
									boolean shouldSave = true;
									// Past vertexObjectSize vertices, only every tenth point is
									// kept: subset counts 0, 10, 20 and so on.
									if (complexObject.vertices.size() > vertexObjectSize) {
										shouldSave = vertexSubsetCount % 10 == 0;
										vertexSubsetCount++;
									} else {
										vertexSubsetCount = 0;
									}

									if (shouldSave) {
										vertexCount++;
										complexObject.addVertex( new VSVertex(wgs84Coord.clone()) );
									}
								}
							} else {
								DesignPoint point = new DesignPoint();
                                point.name = _job.generateNextDesignPointNameForImport(strCaption);
								point.setCoordinates(coord);

								if (strList.length > 4) {
									point.code = strList[4];
								}

								if (strList.length > 5 && strList[5] != null && strList[5].trim().length() > 0) {
									try {
										point.datetime = df.parse(strList[5]);
									} catch (ParseException e) {
										try {
											point.datetime = df2.parse(strList[5]);
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
									}
								}

								if (strList.length > 6) {
									point.description = strList[6];
								}

								if (numberOfPoints < maxPointsSize && _job.storeDesignPoint(point)) {
									numberOfPoints++;
									region.addPosition( wgs84Coord.lat(), wgs84Coord.lon() );
									item = point;
								}
							}
						}

						// A point that got a database id also becomes a vertex referencing it,
						// within the total vertex cap.
						if (isComplex > 0 && complexObject != null && item != null) {
							if (item.getDbId() > 0 && vertexCount < maxTotalVertexSize) {
								vertexCount++;

								VSVertex vertex = new VSVertex(wgs84Coord.clone());

								VSPointReference vpr = new VSPointReference();
								vpr.pointName = item.getName();
								vpr.pointDbid = item.getDbId();
								vpr.pointType = VSPointReference.VertexPointType.DESIGN_POINT;
								vertex.point = vpr;

								complexObject.addVertex( vertex );
							}
						}

						recordCount++;
						// Commits after every 301 records, because the test runs after the
						// increment.
						if (recordCount > 300) {
							_job.setTransactionSuccessful();
							_job.endTransaction();
							_job.beginTransaction();
							recordCount = 0;
						}
					}
				}

				reader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Remove points file
			FileFunctions.deleteFile(pointsFile);

			// The last batch of points is committed before objects are stored in a separate
			// transaction.
			_job.setTransactionSuccessful();
			_job.endTransaction();
			
			// Calculate vertex count
			int vertexCount = 0;
			// The vertex total spreads the remaining progress over the objects by vertex count.
			for (VSComplexObject obj : objects) {
				if (obj == null) {
					continue;
				}
				if (obj.vertices != null) {
					vertexCount += obj.vertices.size();
				}
			}

			// save objects
			_job.beginTransaction();
			
			int v = 0;
			for (VSComplexObject obj : objects) {
				if (obj == null) {
					continue;
				}

				_job.storeComplexObject(obj, false);
				
				if (obj.vertices != null) {
					v += obj.vertices.size();				
					if (vertexCount > 0) {
						// Example: percent 50, processingPercent 50 and 200 vertices in all; after
						// 100 vertices this gives 75.
						double currentPercent = percent + ((double)v * processingPercent) / (double)vertexCount;
						updatePercent(currentPercent);
					} else {
						updatePercent(percent);
					}					
				}

			}
			
			// Zoom region a bit
			region.scale(1.1);

			// Only a valid region replaces the job's map region.
			if ( region.isValid() ) {
				_job.setMapRegion( region );
			}
			
			_job.setTransactionSuccessful();
			_job.endTransaction();

			// The job is told the import is complete only after the objects are stored.
			_job.importComplete();				

			objects.clear();
		} else {
			return __("Import error #") + String.valueOf(importDiffCode);
		}
		
		return "";
	}
}

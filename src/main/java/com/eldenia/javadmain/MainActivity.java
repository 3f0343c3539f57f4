/*
 * Launch activity that holds back startup until storage permissions and a storage folder are in
 * place, then starts HomePeterActivity. Every onResume calls doWork, which runs checkPermissions
 * (askPermission30, then checkStorageMount), then checkStorage, then checkStartupUI. Any step that
 * returns false stops the chain. The flow picks up again from onRequestPermissionsResult,
 * onActivityResult or the next onResume. The instance flags _permissionAsked, _folderAsked,
 * _permissionError and _folderError block doWork while a request is pending or after it has
 * failed. A down-arrow or volume-down press sets _isDownPressed, which makes startup show a reset
 * dialog first. UI.ini in the settings folder keeps the MenuAtStartup2 value.
 */
package com.eldenia.javadmain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;

import com.eldenia.storage.JobSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.toastcompat.ToastCompat;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity  {

	static {
		// Allows vector resources to be referenced from widgets such as ImageView or
		// Button (e.g. android:drawableLeft, android:src) through the support library.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

	/**
	 * Set the first time a rationale is due for the write permission; after that, askPermission30
	 * shows an explanation dialog instead of requesting again silently.
	 */
	public boolean _permissionAskedSilent=false;
	/**
	 * Set the first time the write permission is requested on API 29 with no rationale due; later
	 * passes show the "Functionality limited" dialog instead.
	 */
	public boolean _permissionAskedSilent2=false;
	/**
	 * Set the first time a rationale is due for the read permission; this first pass both requests
	 * the permission and opens the app's settings screen.
	 */
	public boolean _permissionAskedSilent3=false;
	/**
	 * True while an explanation dialog is on screen; doWork does nothing until the dialog's
	 * dismiss listener clears it.
	 */
	public boolean _permissionAsked=false;
	public boolean _permissionError=false;  // if set, do nothing until relaunch
	public boolean _folderAsked=false;
	public boolean _folderError=false;  // if set, do nothing until relaunch
	/**
	 * Parsed from the "DocumentTreeFolder" shared preference in checkStorage; it keeps its earlier
	 * value when that preference is empty.
	 */
	public Uri _storageFolder=null;
	
	/**
	 * Set by dispatchKeyEvent and read by checkUpDown; cleared by either button of the reset
	 * dialog.
	 */
	public boolean _isDownPressed=false;

    public static boolean _first_enter=true;
	/**
	 * Static, so once setExit has run, every onResume of any instance skips doWork for the life of
	 * the process.
	 */
	public static boolean _isExit=false;
	/**
	 * While true, checkStartupUI forces MenuAtStartup2 in UI.ini to 2.
	 */
	public static boolean _firstTime=true;

    /**
     * Last value written by setShowMenuAtStartup; isStartupWithMenu passes it as the fallback
     * argument.
     */
    public static int _show_menu_at_startup;

    // Reset dialog related variables
    public int _selectedResetItem;
    // Permissions
    public final int CONNECTION_CODE = 1;
    /**
     * Read and write requests are handled by the same branch of onRequestPermissionsResult; the
     * code only picks which requestPermissions call reports back.
     */
    public final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 101;
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;

    //-------------------------------------------------------------------------------
    public static int isStartupWithMenu() {
        // Reads UI.ini again from disk on every call, so an edit saved by setShowMenuAtStartup
        // shows up at once.
        return readUIIniFile().extractIniValueInt("UI", "MenuAtStartup2", _show_menu_at_startup);
    }

    //-------------------------------------------------------------------------------
    public static void setExit() {
        _isExit = true;
    }

    //-------------------------------------------------------------------------------
    public static File getUIIniFileName() {
        // The path is rebuilt on each call from the current settings folder.
        return new File(FileFunctions.getSettingsFolder(), "UI.ini");
    }

    //-------------------------------------------------------------------------------
    public static IniFile readUIIniFile() {
        // A new IniFile is made on every call, so no two callers share parsed state.
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getUIIniFileName());
        return iniFile;
    }

    //-------------------------------------------------------------------------------
    public static void setShowMenuAtStartup(int v) {
        IniFile ini2 = MainActivity.readUIIniFile();
        ini2.extractIniValueInt("UI", "MenuAtStartup2", 1);
        _show_menu_at_startup = v;
        // The int is stored as a decimal string, e.g. v=1 becomes "1". The whole file is then
        // rewritten from ini2.
        ini2.setValue("UI", "MenuAtStartup2", "" + _show_menu_at_startup);
        ini2.saveIniFile(MainActivity.getUIIniFileName(), ini2.getString());
    }

    //-------------------------------------------------------------------------------
    public String __(String text) {
        // Returns the text unchanged, so strings wrapped in __ are shown exactly as written.
        return text;
    }

    //-------------------------------------------------------------------------------
    public MainActivity() {
    }

    //-------------------------------------------------------------------------------
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate only sets the layout. The permission and folder chain runs from onResume, so it
		// runs again after the user comes back from a settings screen.
		setContentView(R.layout.activity_main_javad);
	}

    //-------------------------------------------------------------------------------
    @Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// Becomes true only after at least one grant entry has been checked and found granted.
		boolean execute_do_work = false;

        // Other request codes are ignored, and doWork is not re-run for them.
        switch (requestCode) {
			case MY_PERMISSIONS_READ_EXTERNAL_STORAGE:
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:

				// If request is cancelled, the result arrays are empty.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						// _permissionError makes doWork do nothing for the rest of this instance's
						// life; only the first denied entry is reported.
						_permissionError = true;
						String per;
                        // The message is chosen by position, not by permission name. For
                        // checkStorageMount's [READ, WRITE] request, a denied write at index 1
                        // gives the write message. A single-permission request always reports
                        // index 0. Index 3 and up gives an empty toast.
                        switch (i) {
                            case 0:
                                per = "Permission denied to read from your External Storage.";
                                break;
                            case 1:
                                per = "Permission denied to write to your External Storage.";
                                break;
                            case 2:
                                per = "Permission denied to manage your External Storage.";
                                break;
                            default:
                                per = "";
                                break;
                        }
                        per = __(per);
                        showToastLong(per);
						return;
					}

					// reset the folder only once
                    if (!execute_do_work) {
                        // Runs after the first granted entry, before later entries are checked. So
                        // with [granted, denied] the folder has already been reset when the denial
                        // returns early.
                        FileFunctions.resetJavadFolder();
                        execute_do_work = true;
                    }
				}
				break;
		}

		if (execute_do_work) {
			// Cleared before doWork so that the guard in doWork lets the chain run again.
			_permissionAsked = false;
			doWork();
		}
	}

    //-------------------------------------------------------------------------------
    public final boolean canMakeSmores() {
        // True from API 23 (M) up; LOLLIPOP_MR1 is API 22.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    //-------------------------------------------------------------------------------
    public final boolean hasPermission(String permission) {
        // Below API 23 there are no runtime permissions, so every permission counts as granted.
        return !canMakeSmores() || checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED;
    }

    //-------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.M)
	public boolean askPermission30() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            // On API 33 and up this is skipped entirely, whatever the grant state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
				// Should we show an explanation?
				if (shouldShowRequestPermissionRationale(permission)) {
					// Explain to the user why we need to read files
					if (!_permissionAskedSilent3)
					{
						_permissionAskedSilent3 = true;
						_permissionAsked = false;
						requestPermissions(new String[]{permission}
								, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
						// MY_PERMISSIONS_READ_EXTERNAL_STORAGE is an
						// app-defined int constant. The callback method gets the
						// result of the request.

						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageNameString(), null);
						intent.setData(uri);
						startActivity(intent);
						return false;
					}
					else
					{
						AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
						builderInner.setTitle("Functionality limited");
						builderInner.setMessage("Since access to files has not been granted, this app will not be able to work.  Please go to Settings -> Applications -> Permissions and grant access to files for this app.");
						// No click handler is needed, since dismissing the dialog in any way runs
						// the dismiss listener below.
						builderInner.setPositiveButton(android.R.string.ok, null);
						builderInner.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								_permissionAsked = false;
								requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
										, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageNameString(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						builderInner.show();

						// Set after show() so that doWork stays blocked until the listener clears
						// it on dismiss.
						_permissionAsked = true;
						return false;
					}
				} else {
					// No rationale is due either on the first ask or after "don't ask again", and
					// both cases just request again.
					_permissionAsked = false;
					// No explanation needed, we can request the permission.
					requestPermissions(new String[]{permission}
							, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
					return false;
				}
			}

			// Reached only when the read permission is granted or not checked on this API level.
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
				// Should we show an explanation?
				if (shouldShowRequestPermissionRationale(permission)) {
					// Explain to the user why we need to write files
					if (!_permissionAskedSilent)
					{
						_permissionAskedSilent = true;
						_permissionAsked = false;
						requestPermissions(new String[]{permission}
								, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
						// MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE is an
						// app-defined int constant. The callback method gets the
						// result of the request.

						return false;
					}
					else
					{
						AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
						builderInner.setTitle("This app needs access to files");
						builderInner.setMessage("Please grant write file permissions.");
						builderInner.setPositiveButton(android.R.string.ok, null);
						builderInner.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								_permissionAsked = false;
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
										, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
							}
						});
						builderInner.show();

						_permissionAsked = true;
						return false;
					}
				} else {
					// Together with the outer check this matches only API 29. On API 23 to 28
					// nothing is requested here, the method returns true, and checkStorageMount
					// then requests both permissions.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					{
						if (!_permissionAskedSilent2)
						{
							_permissionAskedSilent2 = true;
							_permissionAsked = false;
							requestPermissions(new String[]{permission}
									, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
							// MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE is an
							// app-defined int constant. The callback method gets the
							// result of the request.

							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageNameString(), null);
							intent.setData(uri);
							startActivity(intent);
							return false;
						}
						else
						{
							AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
							builderInner.setTitle("Functionality limited");
							builderInner.setMessage("Since access to files has not been granted, this app will not be able to work.  Please go to Settings -> Applications -> Permissions and grant access to files for this app.");
							builderInner.setPositiveButton(android.R.string.ok, null);
							builderInner.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									_permissionAsked = false;
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
											, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageNameString(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							});
							builderInner.show();

							_permissionAsked = true;
							return false;
						}
					}
				}
			}
		}
        // No permission is missing, or none applies on this API level.
        return true;
	}

    //-------------------------------------------------------------------------------
    public boolean checkPermissions() {
        // Below API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (!askPermission30()) {
            return false;
        }

		if (!checkStorageMount()) {
			// checkStorageMount has already issued a request, so this toast only accompanies that
			// request.
			showToastLong(R.string.permission_required_to_read_write);
			return false;
		}

		return true;
	}

    //-------------------------------------------------------------------------------
    public boolean checkStorageMount()
	{
        if (!canMakeSmores())
		{
            return true;
        }

		// Above API 29 these legacy storage permissions are not checked at all.
		if (Build.VERSION.SDK_INT > 29)
			return true;

        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return true;

		_permissionAsked = false;
		// Both permissions are sent under the write code, in the order read then write. That order
		// matches the index-based messages in onRequestPermissionsResult.
		requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		return false;
	}

    //-------------------------------------------------------------------------------
    // Returns true if startup was stopped.
    public boolean checkUpDown() {
        // Startup is stopped here only while the flag is set; each button clears it and calls
        // checkStartupUI again.
        if (_isDownPressed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Reset"));
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            String[] resetItems = new String[3];
            resetItems[0] = getString(R.string.reset_map_item);
            resetItems[1] = getString(R.string.reset_job_item);
            resetItems[2] = getString(R.string.reset_settings_item);
            // -1 means no item is preselected. Pressing Reset without choosing one matches no case
            // and simply continues startup.
            _selectedResetItem = -1;

            builder.setSingleChoiceItems(resetItems, _selectedResetItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _selectedResetItem = which;
                }
            });

            builder.setPositiveButton(__("Reset"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (_selectedResetItem) {
                        case 0:
                            // Reset map settings
                            MapSettings.setResetMapSettings();
                            break;
                        case 1:
                            // Reset job settings
                            JobSettings.deleteLastJobSettingsFromIniFile();
                            break;
                        case 2:
                            // Reset all settings
                            File f = FileFunctions.getSettingsFolder();
                            if (f != null && f.exists()) {
                                // Any earlier "_old" copy is deleted first, with IOException
                                // ignored, so that the rename below can reuse the name. For
                                // example, ".../settings" becomes ".../settings_old".
                                File old = new File(f.getPath() + "_old");
                                if (old.exists()) {
                                    try {
                                        FileFunctions.deleteFolder(old);
                                    } catch (IOException e) {
                                    }
                                }

                                f.renameTo(old);
                            }

                            // The document-tree copy of the settings folder, if there is one, is
                            // renamed to "settings_old" as well.
                            DocumentFile doc = FileFunctions.getSettingsFolderUri();
                            if (doc != null && doc.exists()) {
                                doc.renameTo("settings_old");
                            }
                            break;
                    }

                    // Cleared before checkStartupUI; otherwise checkUpDown would show this dialog
                    // again instead of continuing.
                    _isDownPressed = false;
                    checkStartupUI();
                }
            });
            builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _isDownPressed = false;
                    checkStartupUI();
                }
            });
            // The dialog cannot be cancelled, so it can only close through one of the two buttons,
            // and both of them continue startup.
            builder.setCancelable(false);
            builder.show();
            return true;
        }
        return false;
    }

    //-------------------------------------------------------------------------------
    public boolean askStorageFolder3() {
        // _folderAsked blocks doWork until onActivityResult sees request code 987. The method
        // always returns false, so checkStorage stops the chain.
        _folderAsked = true;

        Intent intent = new Intent(this, Android11DataLocationActivity.class);
        intent.putExtra("NewData", true);
        startActivityForResult(intent, 987);
        return false;
    }

	//-------------------------------------------------------------------------------
	public boolean checkStorage() {
		// Below API 29 no storage folder is needed.
		if (Build.VERSION.SDK_INT < 29)
			return true;

		// When getStorageLocation returns 1, the document-tree folder is not checked.
		if (FileFunctions.getStorageLocation() == 1)
			return true;

		SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		String s = prefs.getString("DocumentTreeFolder", "");

		if (s != null && s.length() > 0)
		{
			try {
				// A string that fails to parse leaves _storageFolder null, so the user is asked
				// for a folder again.
				_storageFolder = Uri.parse(s);
			} catch (Exception ee)
			{
				_storageFolder = null;
			}
		}

		if (_storageFolder != null && FileFunctions.setPermissionsForStorageFolder(this, _storageFolder))
			return true;

		// Reached when no folder is saved or permissions can't be set for it.
		return askStorageFolder3();
	}

    //-------------------------------------------------------------------------------
    public void doWork() {
        // All four flags must be false; a pending dialog, request or folder picker, or an earlier
        // failure, skips the whole chain.
        if (!_permissionError && !_folderError && !_permissionAsked && !_folderAsked) {
			if (checkPermissions()) {
				if (checkStorage()) {
					checkStartupUI();
				}
			}
        }
    }

    //-------------------------------------------------------------------------------
    public void checkStartupUI() {
        // While the reset dialog is shown, its buttons call this method again once the flag is
        // cleared.
        if (checkUpDown())
            return;

        if (_firstTime) {
            int how;
            IniFile ini = MainActivity.readUIIniFile();

            // how comes from a second, fresh read of the file, while ini is the copy that gets
            // saved. The file is rewritten only when the values differ, e.g. a stored 1 is
            // rewritten as "2".
            how = MainActivity.readUIIniFile().extractIniValueInt("UI", "MenuAtStartup2", 2);
            if (how != 2) {
                ini.setValue("UI", "MenuAtStartup2", "" + 2);
                ini.saveIniFile(MainActivity.getUIIniFileName(), ini.getString());
            }
        }

        // HomePeterActivity is started every time this point is reached, and this activity is not
        // finished here.
        startActivity(new Intent(this, HomePeterActivity.class));
        return;
    }

    //-------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-registers this activity, since onPause set the field to null while another activity
		// was in front.
		FileFunctions._activity = this;

		// Re-runs doWork whatever the result code is.
		if (requestCode == 444)
		{
			// refresh permissions, ok or cancelled.
			doWork();
		}

		if (requestCode == 987) {
			// Only the flag is cleared here; the onResume that follows this callback re-runs
			// doWork, which then calls checkStorage again.
			_folderAsked = false;
		}
	}

    //-------------------------------------------------------------------------------
    public void showToastLong(String v) {
        showToast(v, Toast.LENGTH_LONG );
    }

    //-------------------------------------------------------------------------------
    public void showToastLong(int v) {
        showToast(getString(v), Toast.LENGTH_LONG );
    }

    //-------------------------------------------------------------------------------
    public String getPackageNameString() {
        String packageName;
        try {
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            // Used when the package lookup throws; the result goes into the package Uri for the
            // app-details settings screen.
            packageName = "com.eldenia.javadtools";
        }
        return packageName;
    }

    //-------------------------------------------------------------------------------
    @Override
    public void onResume() {
        Log.d("JAVAD", "MainActivity:onResume");
        super.onResume();
        // Holds this activity only between onResume and onPause.
        FileFunctions._activity = this;

        if (_isExit)
            return;

        Handler handler = new Handler(Looper.getMainLooper());
        doWork();
    }

    //-------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        FileFunctions._activity = null;
    }

    //-------------------------------------------------------------------------------
    public void showToast(final String text, final int duration) {
        try {
            // No toast is shown while the activity is finishing or destroyed, and a
            // BadTokenException is logged instead of crashing.
            boolean isDestroyed = isFinishing() || isDestroyed();

            if (!isDestroyed)
            ToastCompat.makeText(this, text, duration).show();
        }
        catch (WindowManager.BadTokenException e) {
            Log.e("Toast", e.getLocalizedMessage());
        }
    }

    //-------------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Down-arrow and volume-down are always consumed, both on press and on release, so they
        // never reach the default handling. Only the press sets the flag.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (action == KeyEvent.ACTION_DOWN)
                    _isDownPressed = true;

                return true;
        }

        return super.dispatchKeyEvent(event);
    }
}

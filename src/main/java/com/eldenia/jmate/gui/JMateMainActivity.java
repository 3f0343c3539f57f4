/*
 * Runs the JMate home screen: a three-column grid of six tiles, and an info line that shows the
 * connection state. On creation it asks for storage and Wi-Fi runtime permissions, builds the
 * grid, and at once starts a network connection through JMateModel using a fixed address and the
 * current Wi-Fi SSID. The connection callbacks set _isConnected and post text updates to the main
 * thread through _mainHandler. That flag decides which tiles are enabled. Tile taps launch other
 * activities based on the tile's title resource. When the connection screen returns OK, the
 * activity reconnects and redraws the grid.
 */
package com.eldenia.jmate.gui;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.jmate.R;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.survey.StartStationQuickActivity;
import com.eldenia.survey.StartStationResectionActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class JMateMainActivity extends JavadActivity implements DeviceConnectionListener
{
	/**
	 * Feeds the tiles to the GridView from two parallel arrays of drawable and string ids.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		public Context mContext;
		public boolean mTheme;
		
		public ImageAdapter(Context cnt, boolean nightTheme)
		{
			mContext = cnt;
			mTheme = nightTheme;
		}

		public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        // inflate a grid item (title and image) for each entry of the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // A fresh item view is inflated on every call, and convertView is never reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.grid_item, parent, false);
            
            TextView textView = (TextView)gridView.findViewById(R.id.grid_item_text);
            
            int resId = mTitleIds[position];
            textView.setText(getString(resId));

            // Tiles that isEnabled rejects keep their image but get light grey text (192, 192,
            // 192).
            if (!isEnabled(position))
            	textView.setTextColor(Color.rgb(192, 192, 192));
            
            resId = mThumbIds[position];
            ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(resId);
            return gridView;
        }

        /**
         * The connect tile can always be tapped, so a connection can be set up; every other tile
         * is enabled only while _isConnected is true.
         */
        @Override
        public boolean isEnabled(int position)
        {
            if (mThumbIds[position] == R.drawable.jmate_connectjmate)
                return true;
        	
			if (!_isConnected)
				return false;
			else
				return true;
        }

        // references to our images
        public Integer[] mThumbIds = 
        	{
            	R.drawable.jmate_connectjmate,
            	R.drawable.jmate_startstation,
            	R.drawable.jmate_resection,
            	R.drawable.jmate_sideshot,
            	R.drawable.jmate_stakeout,
            	R.drawable.jmate_calibratejmate
        	};
        
        /**
         * Must stay index-aligned with mThumbIds. onItemClick dispatches on these ids, so a tile's
         * action follows its title, not its position.
         */
        public Integer[] mTitleIds =
			{
        		R.string.home_title_connect,
        		R.string.home_title_startstation,
        		R.string.home_title_resection,
        		R.string.home_title_sideshot,
        		R.string.home_title_stakeout,
        		R.string.home_title_calibrate
			};
	}
	
	public ImageAdapter _imageadapter;
	/**
	 * Set by the connection callbacks. It is read through isEnabled each time the grid redraws.
	 */
	public boolean _isConnected = false;
	/**
	 * Built in connectToJMate; handleConnectedOK later reads its WiFiSSID for the status text.
	 */
	public ReceiverInfo _con;
	/**
	 * Bound to the main looper so callbacks can touch views. While it is null, the callbacks skip
	 * their UI updates.
	 */
	public Handler _mainHandler;

	@Override
	public void disconnected()
	{
	}

	@Override
	public void connectedError(final IOException ex)
	{
		// Uses the "Error!" text when the exception or its localized message is null.
		final String errorstr = ex != null && ex.getLocalizedMessage() != null ? 
			ex.getLocalizedMessage() : __("Error!");

		handleConnectedError(errorstr);
	}

	@Override
	public void connectedOK(final BluetoothSocket bsok)
	{
	}

	@Override
	public void connectedOK(MySocketClient stcok)
	{
		handleConnectedOK();
		// The flag is set after the refresh has been posted. The posted runnable reads it later,
		// when the redrawn grid calls isEnabled.
		_isConnected = true;
	}

	@Override
	public void connectedLoginError(final MySocketClient stcok, final String errorstr)
	{
		handleConnectedError(errorstr);
	}

	@Override
	public void connectionPrompt(final String promptf)
	{
		// Shows the prompt in the info line, posted to the main thread.
		if (_mainHandler != null)
			_mainHandler.post(new Runnable() 
			{
				public void run() 
				{
					TextView tv = (TextView)findViewById(R.id.info_text);
					tv.setText(promptf);
				}
			});
	}
	
	public void handleConnectedError(final String errorstr)
	{
		// Cleared at once, but the grid is not invalidated here. Tiles grey out only on the grid's
		// next redraw.
		_isConnected = false;
		if (_mainHandler != null)
			_mainHandler.post(new Runnable() 
			{
				public void run() 
				{
					TextView tv = (TextView)findViewById(R.id.info_text);
					tv.setText("JMate connection error. " + errorstr);
				}
			});
	}
	
	public void handleConnectedOK()
	{
		MainCommunicationActivity.setIsAfterConnection();
		if (_mainHandler != null)
			_mainHandler.post(new Runnable() 
			{
				public void run() 
				{
					TextView tv = (TextView)findViewById(R.id.info_text);
					// The status line shows the SSID that was captured when the connection began.
					tv.setText("Connected to JMate " + _con.WiFiSSID);
					
					updateGridView();
				}
			});
	}
	
	public void updateGridView()
	{
		GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.invalidateViews();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is passed to this onCreate overload, so findViewById below can find the grid.
        super.onCreate(savedInstanceState, R.layout.activity_jmate_main);
        checkStorageMount();
        checkWiFiPermission();

        GridView gridview = (GridView) findViewById(R.id.gridview);
        // Three columns give two rows of three for the six tiles.
        gridview.setNumColumns(3);
        
        _imageadapter = new ImageAdapter(this, ThemeUtils.isBlackTheme());
        gridview.setAdapter(_imageadapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
            	// Maps the tapped position to its title id. Side shot and stakeout both open
            	// runSideShot. The calibrate tile matches no branch, so tapping it does nothing.
            	int resId = _imageadapter.mTitleIds[position];
            	if (resId == R.string.home_title_connect)
            		runConnect();
            	else if (resId == R.string.home_title_resection)
            		runResection();
            	else if (resId == R.string.home_title_startstation)
            		runStartStation();
            	else if (resId == R.string.home_title_sideshot || resId == R.string.home_title_stakeout)
            		runSideShot();
            	else if (resId == R.string.home_title_inverse)
            		runInverse();
            }
        });
        
        // Connects straight away on startup; the connect tile and its result handler can reconnect
        // later.
        connectToJMate();
    }
	
	final public int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;
	final public int MY_PERMISSIONS_WIFI = 102;
	
	public final boolean canMakeSmores()
	{
	    // True on API 23 and later, where dangerous permissions must be granted at runtime.
	    return(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
	}
	
	public void checkStorageMount()
	{
        if (!canMakeSmores()) 
        	return;
        
        // Both storage permissions must be held; if either is missing, both are requested together
        // under code 101.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        	return;
        
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
	}

	public void checkWiFiPermission()
	{
        if (!canMakeSmores()) 
        	return;
        
        if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE) 
        	&& hasPermission(Manifest.permission.CHANGE_WIFI_STATE)
        	&& hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
        	return;
        
        requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_WIFI);
	}
	
    public final boolean hasPermission(String permission)
    {
        // Below API 23 permissions are granted at install, so everything counts as held.
        if(canMakeSmores())
            return(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        
        return(true);
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
	    switch (requestCode) 
	    {
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
			{
				// Result order follows the request array: index 0 is read access and index 1 is
				// write access. If both are granted, resetJavadFolder runs twice.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					FileFunctions.resetJavadFolder();
				}
				else
				{
					Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
				}
	
				if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) 
				{
					FileFunctions.resetJavadFolder();
				}
				else
				{
					Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			case MY_PERMISSIONS_WIFI:
			{
				// Only the first result, ACCESS_WIFI_STATE, is checked; the other two are ignored.
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
					Toast.makeText(this, __("Permission denied to obtain list of Bluetooth devices around"), Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	public boolean connectToJMate()
	{
		// The handler must exist before connecting, because the callbacks can arrive while the
		// connection is being made.
		_mainHandler = new Handler(getMainLooper());
		// The shared ReceiverModel instance is freed before JMateModel's instance is fetched.
		ReceiverModel.freeInstance();
        JMateModel rmodel = JMateModel.getInstance();
        
        _con = new ReceiverInfo();
        // The device is reached at a fixed address and port; only the SSID is read from the phone.
        _con.IPAddress = "192.168.0.1";
        _con.NetworkPort = "1025";
        _con.WiFiSSID = getWiFiId();
        // The login is a single space and the password is empty.
        _con.Login = " ";
        _con.Password = "";
        
        return rmodel.connectToEthernet(_con, this);
	}

	public String getWiFiId()
	{
		WifiManager wmf = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wmf.getConnectionInfo();
        // getSSID returns the name inside double quotes, so "\"Site1\"" becomes Site1.
        return winfo.getSSID().replace("\"", "");
	}
	
	public void runConnect()
	{
		Intent intent = new Intent(this, JMateConnectionActivity.class);
		// Request code 11 is the only one handled in onActivityResult.
		startActivityForResult(intent, 11);
	}
	
	public void runStartStation()
	{
        // The static survey mode is set before launch, so the started screen sees BACKSIGHT;
        // runResection does the same.
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
		
		try
		{
			if (false)
				throw (ClassNotFoundException) null;
			Intent intent = new Intent(this, StartStationQuickActivity.class);
			startActivityForResult(intent, 133);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public void runResection()
	{
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        
		try
		{
			if (false)
				throw (ClassNotFoundException) null;
			Intent intent = new Intent(this, StartStationResectionActivity.class);
			startActivityForResult(intent, 133);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public void runSideShot()
	{
        // Side shot and stakeout tiles both open the survey screen in SIDESHOT mode, under request
        // code 12.
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.SIDESHOT;

        Intent intent = new Intent(this, JMateSurveyActivity.class);
		startActivityForResult(intent, 12);
	}
	
	public void runInverse()
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A successful connection screen triggers a new connection attempt and a grid redraw. The
		// redraw does not wait for that connection to finish.
		if (requestCode == 11 && resultCode == RESULT_OK)
		{
			connectToJMate();
			GridView gridview = (GridView) findViewById(R.id.gridview);
			if (gridview != null)
	        	gridview.invalidateViews();
		}
	}

}

/*
 * Shows the receiver's power readings and lets the user power it off, put it to sleep, and switch
 * battery charging, serial-port power output and low-power mode. Each onResume starts a
 * java.util.Timer that polls ReceiverModel once a second on a background thread. Each reply is
 * stored in _powerInfo under _powerInfoMutex, and message 1 is posted to a UI-thread Handler that
 * redraws the table through updateTable. Until initControls has run, the timer also posts message
 * 2 so the controls are loaded from the receiver. closeActivity stops the polling by raising the
 * flag, cancelling the timer and dropping the handler.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PowerActivity extends JavadActivity 
{
    /**
     * Lock for _powerInfo, which the timer thread writes and updateTable reads on the UI thread;
     * onResume replaces it with a new object before the timer starts.
     */
    public Object _powerInfoMutex = "";
    /**
     * Latest raw power-info reply from the receiver; it stays null until the first poll finishes.
     */
    public String _powerInfo;

    public Timer _timer;
    /**
     * Lets a task run that is already under way or queued cancel itself instead of polling again
     * after closeActivity.
     */
    public boolean _timer_canceled;
    /**
     * Null after closeActivity; the timer task checks for null before posting, so late runs post
     * nothing.
     */
    public Handler _update_table_handler;

    /**
     * Cleared on every resume and set by initControls, so the timer keeps asking for control
     * initialisation until it has happened.
     */
    public boolean _isControlsUpdated = false;
    
    /**
     * Cached receiver values; the listeners compare against them so callbacks that report the
     * value already in effect send nothing to the receiver.
     */
    public String _chargingMode = "";
    /**
     * 1 on, 0 off, -1 unknown; -1 disables the matching checkbox.
     */
    public int _isPowerOutput = -1;
    public int _isLowPower = -1;
    
    public PowerActivity() 
    {
    }

    @Override
    public void closeActivity() 
    {
        // The flag is raised before the cancel, so a run that races with the cancel still sees it
        // and stops.
        _timer_canceled = true;
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
        _update_table_handler = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_power);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu, R.menu.power);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        // Forces initControls to run again after every resume, so the controls reflect receiver
        // state that may have changed while paused.
        _isControlsUpdated = false;

        Button buttonPowerOff = (Button) findViewById(R.id.buttonPowerOff);
        buttonPowerOff.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // powerOff reports whether the receiver accepted the command; the result is only
                // shown to the user as a toast.
                if (ReceiverModel.getInstance().powerOff())
                {
                    showToastLong(__("Receiver is turned off"));
                }
                else
                {
                    showToastLong(__("Power off failed"));
                }
            }
        });

        Button buttonSleepMode = (Button) findViewById(R.id.buttonSleepMode);
        buttonSleepMode.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                if (ReceiverModel.getInstance().sleepMode())
                {
                    showToastLong(__("Receiver is turned to sleep mode"));
                }
                else
                {
                    showToastLong(__("Sleep mode failed"));
                }
            }
        });
        
        _powerInfoMutex = new String("");
        // A Handler built without a Looper binds to the thread that creates it, the UI thread
        // here, so updateTable and initControls run where views may be touched; what 1 redraws the
        // table and what 2 loads the controls.
        _update_table_handler = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) 
            {
                if (msg.what == 1)
                {
                    updateTable();
                }
                if (msg.what == 2)
                {
                    initControls();
                }
            }
        };
        
        _timer_canceled = false;
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run() 
            {
                if (!_timer_canceled)
                {
                    // ask the UI thread to init the controls once
                    if (!_isControlsUpdated)
                    {
                        // Read into a local so that closeActivity setting the field to null
                        // between the check and the use cannot break the post.
                        Handler handler = _update_table_handler;
                        if (handler != null)
                        {
                            // Message.obtain takes a pooled message with this handler as target
                            // and what set to 2.
                            Message nextMessage = Message.obtain(handler, 2);
                            if (nextMessage != null)
                                nextMessage.sendToTarget();
                        }
                    }

                    // fetch the power info from the receiver
                    ReceiverModel receiverModel = ReceiverModel.getInstance();
                    // The receiver query runs while the lock is held, so an updateTable call on
                    // the UI thread waits until the query returns.
                    synchronized (_powerInfoMutex)
                    {
                        _powerInfo = receiverModel.getPowerInfo();
                    }
                    
                    Handler handler = _update_table_handler;
                    if (handler != null)
                    {
                        Message nextMessage = Message.obtain(handler, 1);
                        if (nextMessage != null)
                            nextMessage.sendToTarget();
                    }
                }
                else
                {
                    // Stops further runs of this task once the activity has been closed.
                    this.cancel();
                }
            }
        };
        _timer = new Timer();
        // First run immediately, then a new run 1000 ms after each previous one starts, until
        // cancelled.
        _timer.schedule(timerTask, 0, 1000);

        // Draws the table at once from whatever _powerInfo holds; rows stay blank until a poll has
        // stored a reading.
        updateTable();
    }
    
    public void initControls()
    {
        // Set first so the timer stops posting message 2 from its next run.
        _isControlsUpdated = true;
        
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        
        // update charging mode
        {
            _chargingMode = receiverModel.getBatteryChargingMode();
        
            Spinner spinnerBatteryChargingMode = (Spinner) findViewById(R.id.spinnerBatteryChargingMode);
            // Detached so the programmatic selection below cannot send a set command; the
            // re-attached listener also ignores that callback because _chargingMode already
            // matches.
            spinnerBatteryChargingMode.setOnItemSelectedListener(null);
            
            // "auto" maps to item 0; any other reported mode maps to item 1, which the listener
            // writes back as "off".
            spinnerBatteryChargingMode.setSelection((_chargingMode.equals("auto")) ? 0 : 1);

            spinnerBatteryChargingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
                {
                    String chargingMode = (position == 0) ? "auto" : "off";
                    // Ignores callbacks for the mode already cached, such as the one caused by
                    // setSelection above, so only user changes reach the receiver.
                    if (chargingMode.equals(_chargingMode))
                        return;
                    // The cache is updated before the call, so after a failed set it still holds
                    // the requested mode and the spinner is not moved back.
                    _chargingMode = chargingMode;
                    if (ReceiverModel.getInstance().setBatteryChargingMode(chargingMode))
                    {
                        showToastLong(__("Charging mode is set to ") + chargingMode);
                    }
                    else
                    {
                        showToastLong(__("Changing mode set failed!"));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) 
                {
                }

            });
        }
        
        // update external power mode
        {
            CheckBox checkBoxPowerOutput = (CheckBox) findViewById(R.id.checkBoxPowerOutput);
            // setChecked invokes the listener synchronously, so it is removed before the state is
            // set from the receiver.
            checkBoxPowerOutput.setOnCheckedChangeListener(null);
            
            _isPowerOutput = receiverModel.getEnablePowerOutput();
            
            checkBoxPowerOutput.setChecked((_isPowerOutput == 1));
            checkBoxPowerOutput.setEnabled(_isPowerOutput != -1);
            checkBoxPowerOutput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                    // Returns early when the new state matches the cache, for example a checked
                    // box while _isPowerOutput is already 1.
                    if (_isPowerOutput == ((isChecked) ? 1 : 0))
                        return;
                    _isPowerOutput = (isChecked) ? 1 : 0;
                    
                    if (ReceiverModel.getInstance().setEnablePowerOutput(isChecked))
                    {
                        showToastLong(
                                (isChecked) ?
                                __("Power Output to serial ports has enabled") : 
                                __("Power Output to serial ports has turned off"));
                    }
                    else
                    {
                        showToastLong(__("Power Output to serial ports failed!"));
                    }
                }
            });
        }
        
        // update low power mode
        {
            CheckBox checkBoxLowPowerMode = (CheckBox) findViewById(R.id.checkBoxLowPowerMode);
            // Same pattern as the power-output box: detach, load, set the state, enable only when
            // the value is known, then re-attach.
            checkBoxLowPowerMode.setOnCheckedChangeListener(null);
            
            _isLowPower = receiverModel.getEnableLowPowerMode();
            
            checkBoxLowPowerMode.setChecked((_isLowPower == 1));
            checkBoxLowPowerMode.setEnabled(_isLowPower != -1);
            checkBoxLowPowerMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                    // Skips changes that match the cached low-power state, so only real toggles
                    // are sent.
                    if (_isLowPower == ((isChecked) ? 1 : 0))
                        return;
                    _isLowPower = (isChecked) ? 1 : 0;
                    
                    if (ReceiverModel.getInstance().setLowPowerMode(isChecked))
                    {
                        showToastLong((isChecked) ? __("Low Power Mode has enabled") : __("Low Power Mode has disabled"));
                    }
                    else
                    {
                        showToastLong(__("Low Power Mode change has failed!"));
                    }
                }
            });
        }
        
    }
    
    /**
     * Finds the first occurrence of nameOfParam in powerInfo and takes the text after it up to the
     * next ',', '{' or '}'. For example, "{ext=12.10,board=5.00}" with "ext=" starts at index 5,
     * stops at the comma at index 10 and shows "12.10" followed by __("V"). If the key is missing,
     * powerInfo is null, or no delimiter follows the value, both views are blanked.
     */
    public void updateControl(String powerInfo, int idTextView, int idValueView, String name, String nameOfParam)
    {
        String target = "";

        int pos = (powerInfo != null) ? powerInfo.indexOf(nameOfParam) : -1;
        if (pos >= 0)
        {
            pos += nameOfParam.length();
            int a = pos;
            // the value is taken only when it is followed by a delimiter
            while (a < powerInfo.length()) 
            {
                char ch = powerInfo.charAt(a);
                if (ch == ',' || ch == '}' || ch == '{')
                {
                    target = powerInfo.substring(pos, a) + __("V");
                    break;
                }
                a++;
            }
        }

        TextView textView = (TextView) findViewById(idTextView);
        TextView valueView = (TextView) findViewById(idValueView);
        // Ids that are not found in the layout are skipped without error.
        if (textView != null && valueView != null)
        {
            // Without a value the label is cleared too, so absent readings leave no stray names in
            // the table.
            if (target.length() > 0)
            {
                textView.setText(name);
                valueView.setText(target);
            }
            else
            {
                textView.setText("");
                valueView.setText("");
            }
        }
    }

    /**
     * Copies the shared string under the lock and parses the copy outside it; a null reply becomes
     * an empty string, so every row is blanked.
     */
    public void updateTable() 
    {
        String powerInfo = "";
        
        synchronized (_powerInfoMutex)
        {
            if (_powerInfo != null)
            {
                powerInfo = _powerInfo;
            }
        }
        
        updateControl(powerInfo, R.id.text11, R.id.text12, __("External"), "ext=");
        updateControl(powerInfo, R.id.text21, R.id.text22, __("Board"), "board=");
        updateControl(powerInfo, R.id.text31, R.id.text32, __("Battery A"), "a=");
        updateControl(powerInfo, R.id.text41, R.id.text42, __("Battery B"), "b=");
        updateControl(powerInfo, R.id.text51, R.id.text52, __("Charger"), "charger=");
        updateControl(powerInfo, R.id.text61, R.id.text62, __("Output"), "extports=");
    }
    
}

/*
 * Shows the reset screen and reacts to receiver connection callbacks. Its layout is activity_reset
 * and its content comes from a ResetFragment built by getFragment. Login errors and successful
 * connects appear as toasts, and a disconnect refreshes the options menu. A connection error shuts
 * down the receiver link, refreshes the menu and opens MainCommunicationActivity.
 * disconnectFromReceiver drives ReceiverModel, the singleton shared with the rest of the
 * communication code.
 */
package com.eldenia.update.reset;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.update.R;
import com.eldenia.utils.JavadFragmentActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ResetActivity extends JavadFragmentActivity implements DeviceConnectionListener
{
    @Override
    public void disconnected()
    {
        invalidateOptionsMenu();
    }

    @Override public void connectedLoginError( MySocketClient bc, String errmsg)
    {
        // The toast is posted through a Handler on the main looper, so it shows on the UI thread
        // whichever thread delivers the callback; errmsg is shown as given.
        new Handler(getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                Toast.makeText(ResetActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override public void connectedError(IOException e)
    {
        // The receiver link is shut down before the menu is rebuilt, so the menu reflects the
        // disconnected state when MainCommunicationActivity starts.
        disconnectFromReceiver();

        invalidateOptionsMenu();

        // Open the main communication activity.
        final Intent intent = new Intent(this, MainCommunicationActivity.class);
        intent.putExtra("IsBaseConnection", false);
        intent.putExtra("BaseConnectionName", "");
        startActivity(intent);
    }

    /**
     * Both socket kinds lead to the same toast; the socket argument itself is not used.
     */
    @Override public void connectedOK(BluetoothSocket bc) { handleConnectedOK(); }

    @Override public void connectedOK(MySocketClient bc) { handleConnectedOK(); }

    @Override public void connectionPrompt(String msg) {}

    @Override public Fragment getFragment() { return new ResetFragment(); }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState, R.layout.activity_reset);
    }

    @Override public void onResume()
    {
        super.onResume();
    }

    @Override
    public void closeActivity()
    {
        super.closeActivity();
    }

    public void disconnectFromReceiver()
    {
        ReceiverModel recm = ReceiverModel.getInstance();
        if ( recm.isWorking())
        {
            // After disconnect(true, true) the loop checks isWorking up to 3 times, 100 ms apart,
            // so it blocks the calling thread for at most about 300 ms and stops early once the
            // model has stopped. An interrupt only prints the stack trace and polling continues.
            recm.disconnect(true, true);

            for ( int i = 0; i < 3; i++) {
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (recm.isWorking() == false) { break; }
            }
        }
        // This runs whether or not a disconnect was needed.
        recm.setReadyToExit(false);
    }

    public void handleConnectedOK()
    {
        // make toast
        new Handler(getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                Toast.makeText(ResetActivity.this, __("Connected to receiver"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

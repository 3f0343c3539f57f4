/*
 * Runs a background reader for a rangefinder link. On start it writes a model-specific start
 * command, then polls the input stream and collects bytes in a 1024-byte buffer. Each pass hands
 * the buffer to processData, which decodes a distance and posts it to the listener on the Android
 * main thread. Callers share the _isRun, _isReset and _isPaused flags with this thread, and
 * tryToStop ends the loop through _isReset, falling back to interrupt().
 */
package com.eldenia.communication.rangefinders;

import android.os.Handler;
import android.os.Looper;

import com.eldenia.utils.communication.RangefinderListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BoschGLMCWorkingThread extends Thread {

    public enum Model {
        GLM100C, GLM50C
    }

    public InputStream _inStream = null;
    public OutputStream _outStream = null;
    public Model _model = Model.GLM100C;

    public boolean _isRun = false;
    public boolean _isReset = false;
    public boolean _isPaused = false;
    public RangefinderListener _listener = null;
    public float _f = 0;

    public BoschGLMCWorkingThread(InputStream inStream, OutputStream outStream, Model model) {
        _inStream = inStream;
        _outStream = outStream;
        _model = model;
    }

    /**
     * Needs both the flag and a live thread, so a thread that was never started or has finished
     * reports false.
     */
    public boolean isRun(){return _isRun && isAlive();}


    /**
     * Returns how many bytes stay in the buffer. With 20 or more bytes it decodes four bytes at
     * offset 19 for GLM100C or 7 otherwise, and returns 0 so all buffered bytes are dropped. With
     * fewer it returns len, so the next read appends after them. Example: 25 bytes on a GLM100C
     * give bytes 19..22 and a result of 0.
     */
    public int processData(byte[] buff, int len)
    {
       // distance is a little endian float; its offset depends on the model
       if(len >= 20)
       {
           byte[] ba = new byte[4];
           int start = _model == Model.GLM100C ? 19 : 7;
           for (int i=0; i<4; i++)
           {
               ba[i] = buff[start+ i];
           }
           final float distance = ByteBuffer.wrap(ba).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            // Only positive distances are delivered, and the posted Runnable calls the listener on
            // the main looper rather than on this thread.
            if(_listener != null && distance > 0f) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, distance);
                    }
                });

            }
           return 0;
       }
        return len;
    }

    @Override
    public void run() {
        byte[] buff = new byte[1024];
        int skip = 0;
        // The flags are cleared here, so a _isReset left true by an earlier tryToStop does not end
        // this run at once.
        _isReset = false;
        _isPaused = false;
        _isRun = true;

        byte[] startWorkingCommand = new byte[] {(byte)0xc0, 0x50, 2, 0x40, 0, 0x2e}; //GLM100C
        if(_model != Model.GLM100C)
            startWorkingCommand = new byte[]{(byte)0xc0, 0x55, 2, 1, 0, 0x1a}; //GLM 50 C


        // A failed write is only printed, and the read loop still starts.
        if(_outStream != null)
            try {
                _outStream.write(startWorkingCommand);
            } catch (IOException e) {
                e.printStackTrace();
            }


        try {
            // The loop ends when tryToStop sets _isReset, or when available() or read() throws an
            // IOException.
            while (!_isReset) {

                // While paused the stream is not read, and the flag is checked every 300 ms.
                if (_isPaused) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    int avail = _inStream != null ? _inStream.available() : 0;
                    // Caps the read so that skip plus avail stays at most buff.length - 2.
                    // Example: with skip 1000, at most 22 bytes are read.
                    if (avail >= (buff.length - 2 - skip))
                        avail = buff.length - 2 - skip; //we can only process so much data


                    int readed = avail > 0 && !_isReset && _inStream != null ? _inStream.read(buff, skip, avail) : 0;

                    if(readed > 0)
                    {
                        skip += readed;
                        if(skip >= buff.length)
                            skip = buff.length -1; //just to be sure
                    }

                    if(skip > 0) {

                        // The result becomes the new fill level: 0 after a decoded frame,
                        // unchanged while fewer than 20 bytes are held.
                        skip = processData(buff, skip);

                    }

                    // Sleeps only when nothing was read, so after a read it loops at once to drain
                    // what remains.
                    if(readed == 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch(IOException ex){
            //finalize thread
            ex.printStackTrace();
        }

        // Cleared on both exit paths, so isRun() turns false once the loop ends.
        _isRun = false;
    }


    public void setRangefinderDataListener(RangefinderListener listener)
    {
        _listener = listener;
    }

    /**
     * Makes up to three rounds of setting _isReset, clearing _isPaused so the paused branch exits,
     * and waiting 100 ms. If the thread still runs after that, it interrupts the thread. The
     * result is the thread's interrupt status, so a loop that ended through the flag alone gives
     * false.
     */
    public boolean tryToStop()
    {
        int attempt = 0;
        while(attempt++ < 3 && isRun())
        {

            _isPaused = false;
            _isReset = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

        }
        if(isRun())
            interrupt();
        return isInterrupted();
    }

}

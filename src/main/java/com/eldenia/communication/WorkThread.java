package com.eldenia.communication;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.SurveyDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// рабочий поток, постоянно забирающий данные из входящего потока и отправляющий их слушателю и на обработку
public abstract class WorkThread extends Thread
{
    static final String JMTBT = "JMTBT";

    private DeviceDataListener _dataListener;
    BluetoothSocket _socketBluetooth;
    MySocketClient  _socketEthernet;
    InputStream     _inStream;
    OutputStream    _outStream;
    protected boolean _isRun = false;
    protected boolean _isReset;

    // массив сообщений для записи в случае когда это не Bluetooth-соединение,
    // что бы к нему был доступ из разных потоков
    private ArrayList<byte[]> _writeBytes;
    /**
     * Lock for _writeBytes. new String("") gives a distinct object, whereas the literal "" is
     * interned and shared with every other user of it.
     */
    private String _writeBytesMutex = new String("");

    private static final boolean ENABLE_DATA_READ_EMULATION = false;        // эмулировать ли чтение данных

    // таймаут нормального чтения/записи в миллисекундах:
    // для Bluetooth-а 2 секунды, для сокета 1 секунда
    private int _timeout_normal_ms;
    /**
     * long reads and writes are not atomic in Java unless the field is volatile, so every access
     * goes through _last_read_time_mutex.
     */
    private long _last_read_time;
    private String _last_read_time_mutex = new String("LRTM");

    /**
     * Bluetooth variant with a 2000 ms normal timeout. initCommunication runs even when the socket
     * is null or the stream lookup failed, leaving null streams, so readInternal then returns 0.
     */
    public WorkThread(BluetoothSocket socket, DeviceDataListener dataListener)
    {
        _paused = false;
        this._socketBluetooth = socket;

        OutputStream outStream = null;
        InputStream inStream = null;

        this._socketEthernet = null;

        _dataListener = dataListener;

        _timeout_normal_ms = 2000; // таймаут нормального чтения/записи в миллисекундах

        if (socket != null) {
            try {
                inStream = socket.getInputStream();
                outStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("ReceiverWorkThread", e.getLocalizedMessage());
            }
        }

        initCommunication(inStream, outStream);
    }

    /**
     * Socket variant with a 1000 ms normal timeout and keep-alive on. With a null socket,
     * initCommunication is skipped and _writeBytes stays null, while run() clears it at start.
     */
    public WorkThread (MySocketClient socket, DeviceDataListener dataListener)
    {
        OutputStream outStream = null;
        InputStream inStream = null;

        this._socketEthernet = socket;
        this._socketBluetooth = null;
        _dataListener = dataListener;

        _timeout_normal_ms = 1000;

        if (socket != null) {
            try {
                inStream = socket.getInputStream();
                outStream = socket.getOutputStream();
                this._socketEthernet.setKeepAlive(true);
            } catch (IOException e) {
                Log.e("ReceiverWorkThread", e.getLocalizedMessage());
            }

            initCommunication(inStream, outStream);
        }
    }

    // отвечает на вопрос идёт ли обмен через Bluetooth
    public boolean isBluetooth ()
    {
        return _socketBluetooth != null;
    }

    public long getLastReadTime ()
    {
        synchronized (_last_read_time_mutex)
        {
            return _last_read_time;
        }
    }

    /**
     * Asks the loop to end through _isReset, checking up to 3 times 100 ms apart (about 300 ms)
     * before interrupting. Clearing _paused lets a paused loop skip its 300 ms sleep. The result
     * is the interrupt flag, so it is false when the thread stopped by itself within the wait.
     */
    public boolean tryToStop()
    {
        for (int i=0;i<3;i++)
        {
            if (!isRun()) break;
            _paused = false;
            _isReset = true;
            // даём потоку время завершиться
            try { Thread.sleep(100);   }catch (InterruptedException e) { e.printStackTrace();  break;}
        }

        // если поток всё ещё работает, то прерываем его извне
        if (isRun())        interrupt();

        return isInterrupted();
    }

    public boolean	isRun ()
    {
        // _isRun stays true if run() ends with an unchecked exception, so isAlive() is also
        // required.
        return _isRun && isAlive();
    }

    // вызывается в момент когда поток готов к закрытию
    public abstract void threadIsClosing();


    /**
     * Writes on the caller's thread. A Bluetooth write of BluetoothMaxChunkSize bytes or more goes
     * out in slices: 300 bytes with a 128-byte chunk size gives 128 at 0, 128 at 128 and 44 at
     * 256. An IOException returns false.
     */
    public boolean writeInternal (byte[] bytes)
    {
        try {
            // размер куска, на которые разбивается сообщение
            int iChunkSize = BluetoothMaxChunkSize();

            // разбиваем на более мелкие сообщения только если это делается через блютуз и только если вообще есть смысл эту операцию производить
            if (_socketBluetooth != null && bytes.length >= iChunkSize)
            {
                for (int iOffset = 0; iOffset < bytes.length; iOffset+=0)
                {
                    // The last slice takes only the remainder. The offset advances before the
                    // write, which is why the write starts at iOffset-iChunkSize.
                    int iMessageSize = iOffset + iChunkSize < bytes.length? iChunkSize:bytes.length - iOffset;

                    iOffset += iChunkSize;

                    _outStream.write(bytes,  iOffset-iChunkSize, iMessageSize);

                    if (SurveyDebug.shouldWriteInternalDebug()) SurveyDebug.writeInternalDebug(bytes,0,bytes.length,">>>");
                }
            }
            else
            // не "по-блютуз"
            {
                _outStream.write(bytes);

                if (SurveyDebug.shouldWriteInternalDebug()) SurveyDebug.writeInternalDebug(bytes,0,bytes.length,">>>");
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Also replaces the write queue and its lock, dropping anything already queued.
     */
    public boolean initCommunication (InputStream inStream, OutputStream outStream)
    {
        _paused = false;

        this._inStream = inStream;
        this._outStream = outStream;

        _isReset = false;

        _writeBytesMutex = new String("");
        _writeBytes = new ArrayList<> ();

        return true;
    }

    // добавление в массив сообщения для записи в случае когда это не Bluetooth-соединение (что бы к этому массиву был доступ из разных потоков)
    public boolean writeExternal (byte[] bytes)
    {
        // если коннект через Bluetooth то просто пишем в него
        if (_socketBluetooth != null)
        {
            // Bluetooth bytes go out at once on the caller's thread. Socket bytes are queued for
            // run() and true is returned at once, so a later write failure never reaches the
            // caller.
            return writeInternal (bytes);
        }
        else
        {
            // если это сокет, то работа происходит из разных потоков, пишем байты в массив для дальнейшей записи рабочим потоком
            synchronized (_writeBytesMutex)
            {
                _writeBytes.add(bytes);
            }
        }

        return true;
    }

    // достаёт данные из потока и возвращает кол-во прочитанных байт
    public int readInternal(byte[] bytes, int iOffset) throws IOException
    {
        if (_inStream == null) return 0;

        // достаём все данные которые есть на данный момент в канале
        int available = _inStream.available();

        // если доступное кол-во больше или равно незанятому пространству то читать следует лишь его
        int free_space = bytes.length - iOffset;
        // The read is capped at the free space: at offset 1000 in a 1024-byte array with 50 bytes
        // available, 24 are read.
        if 	(available >= free_space)
        {
            available = free_space;
        }

        int iReaded = 0;

        // Once _isReset is set, nothing more is read even if bytes are waiting.
        if (available > 0 && !_isReset)
        {
            // читаем доступные байты из буффера
            try {
                iReaded = _inStream.read(bytes, iOffset, available);

                if (SurveyDebug.shouldWriteInternalDebug()) SurveyDebug.writeInternalDebug(bytes,iOffset,available,"<<<");
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return iReaded;
    }

    // флаг показывающий что работу потока следует приостановить пока флаг не будет опущен
    protected boolean _paused;
    public void pauseReading ()
    {
        _paused = true;
    }
    public void resumeReading ()
    {
        _paused = false;
    }

    @Override
    public void run()
    {
        _isRun = true;
        // байты, прочитанные из канала, и ожидающие обработки
        byte[] bytesFromBluetooth = new byte[1024*100];
        int iBytesFromBluetooth = 0;

        _writeBytesMutex = new String();
        // Writes queued before the thread started are dropped here.
        _writeBytes.clear();

        while (!_isReset)
        {
            try
            {
                // A pause stops writing and reading alike; the loop only rechecks _isReset every
                // 300 ms.
                if (_paused)
                {
                    try {
                        Thread.sleep(300);
                    } catch(InterruptedException e) {e.printStackTrace();}
                    continue;
                }

                // * сначала производим запись, что бы команды прошли в первую очередь *
                processDownloadUpload();

                // если ничего не прочли и не записали - делаем паузу в 0,2 секунды
                boolean no_data = true;


                // если это сокет, то достаём из массива данные и пишем их в поток
                if (_writeBytesMutex != null)
                    synchronized (_writeBytesMutex)
                    {
                        if (!_writeBytes.isEmpty())
                        {
                            // Queued buffers are written in order. A failed write is not retried,
                            // and the queue is cleared regardless.
                            for (byte[] one_buf: _writeBytes)    writeInternal(one_buf);
                            _writeBytes.clear();
                            no_data = false;
                        }
                    }

                // пытаемся достать данные с канала и записать в наш внутренний буфер со смещением iBytesFromBluetooth,
                // после чего вернётся кол-во прочитанных байт
                int iReaded = readInternal(bytesFromBluetooth, iBytesFromBluetooth);
                if (iReaded != 0)
                {
                    no_data = false;
                }

                if (iReaded > 0)
                {
                    iBytesFromBluetooth += iReaded;

                    // Keeps the count at most length-1, i.e. 102399.
                    if (iBytesFromBluetooth >= bytesFromBluetooth.length-1)
                    {
                        iBytesFromBluetooth = bytesFromBluetooth.length-1;
                    }

                    // запоминаем время последнего чтения
                    synchronized (_last_read_time_mutex)
                    {
                        _last_read_time = System.currentTimeMillis();
                    }

                    if (iBytesFromBluetooth > 0)
                    {
                        // передаём слушателю копию данных
                        if (_dataListener != null) {
                            // The listener gets a copy, so later reads into the shared buffer
                            // cannot change the bytes it holds.
                            byte[] byteArray = new byte[iBytesFromBluetooth];
                            System.arraycopy(bytesFromBluetooth, 0, byteArray, 0, iBytesFromBluetooth);
                            _dataListener.dataArrived(byteArray);
                        }

                        // обрабатываем полученные данные, processData возвращает длину оставшихся в буфере данных
                        int iProcessed = processData(bytesFromBluetooth, iBytesFromBluetooth);
                        // processData returns how many unprocessed bytes remain, and the next read
                        // appends after them. A negative result counts as 0.
                        iBytesFromBluetooth = iProcessed;
                        if (iBytesFromBluetooth < 0) iBytesFromBluetooth = 0;
                    }
                }

                // The loop sleeps only when nothing was written or read, so steady traffic is not
                // slowed by the 200 ms pause.
                if (no_data)
                {
                    try {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e0)
                    {
                        e0.printStackTrace();
                    }
                }

                long current_timestamp = System.currentTimeMillis();
            }
            catch (IOException e)
            {
                // Any IOException ends the loop; threadIsClosing still runs afterwards.
                break;
            }
        }

        threadIsClosing();

        _isRun = false;
    }

    public abstract int processData (byte[] inRedeadData, int iInOffset);

    // размер чанка для записи в Bluetooth
    public int BluetoothMaxChunkSize ()
    {
        // Subclasses may override this; Bluetooth writes of at least this many bytes are split
        // into slices of this size.
        return 128;
    }

    /**
     * Empty hook called at the start of each loop pass, before queued writes, so subclass traffic
     * goes out first.
     */
    public void processDownloadUpload ()
    {

    }

    public void setDeviceDataListener(DeviceDataListener dataListener)
    {
        _dataListener = dataListener ;
    }

    @SuppressLint("NewApi")
    public void cancel() {
        // Set first, so the run() loop stops reading and exits on its next check.
        _isReset = true;

        if (_inStream != null)
        {
            try {
                _inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _inStream = null;
        }

        if (_outStream != null) {
            try {
                _outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _outStream = null;
        }

        if (_socketBluetooth != null)
        {
            try {
                _socketBluetooth.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the first close leaves the socket connected, waits 1 s and closes it again.
            if (_socketBluetooth.isConnected())
            {
                try {Thread.sleep(1000);} catch (InterruptedException e) {}
                try {
                    _socketBluetooth.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            _socketBluetooth = null;
        }

        // закрываем сокет
        if (_socketEthernet != null)
        {
            try {
                _socketEthernet.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            _socketEthernet = null;
        }
    }

    public InputStream getInputStream() {return _inStream;}
    public OutputStream getOutputStream() {return _outStream;}
}

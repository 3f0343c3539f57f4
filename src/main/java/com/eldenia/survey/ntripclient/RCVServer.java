/*
 * Relays the receiver's correction messages to clients of up to two listening TCP ports.
 * runRCVServer opens a server socket for each port enabled in _settings._rcvbase and tells the
 * receiver to start corrections output. It then runs work for the TCP port and then for the TCPO
 * port on the calling thread, and finally stops the output and closes the sockets. Inside work,
 * each accepted client (after a login prompt on the TCP port) is fed through getCorrections, which
 * drains the receiver into the shared _corrections buffer and copies it into the queue of each
 * port whose connection flag is set. stopRCVServer sets _cancel and closes the sockets, which ends
 * the blocking loops.
 */
package com.eldenia.survey.ntripclient;

import android.util.Log;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RCVServer {

    public enum ERCVServerStatus {
        ERS_DISCONNECTED,
        ERS_CONNECTION,
        ERS_CONNECTED
    }


    /**
     * An interrupt only ends the sleep early and is printed, so the calling loop carries on.
     */
    public static void sleepThreadForTime(int msec) {
        try {
            TimeUnit.MILLISECONDS.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ServerSettings _settings;
    public ReceiverModel _receiver;
    /**
     * Set to ERS_CONNECTED only by work while a logged-in client is served; stopRCVServer polls it
     * to decide how long to wait.
     */
    public ERCVServerStatus _connection_status;

    public ServerSocket _serverSocketTCP;
    public ServerSocket _serverSocketTCPO;
    /**
     * True only while a logged-in client of that port is being served; getCorrections copies
     * messages into that port's queue only when its flag is set, so idle ports do not pile up
     * messages.
     */
    public boolean _hasTCPConnection;
    public boolean _hasTCPOConnection;
    /**
     * Cleared by runRCVServer and set by stopRCVServer; every work loop checks it between accepts
     * and between messages.
     */
    public boolean _cancel;

    /**
     * Staging buffer filled by the receiver and emptied by getCorrections after it fans the
     * messages out to the two per-port queues below, which work empties after writing them.
     */
    public ArrayList _corrections;
    public ArrayList _tcp_corrections;
    public ArrayList _tcpo_corrections;

    public LoggerToFile _log;

    /**
     * Set by startCorrections and used only for the login banner; a null value gives empty model,
     * id, board and firmware fields.
     */
    public ReceiverInfo _receiverInfo;

    /**
     * Starts disconnected with no sockets; they are created later by runRCVServer.
     */
    public RCVServer( ServerSettings settings, ReceiverModel receiver  ) {
        _settings = settings;
        _receiver = receiver;
        _connection_status = ERCVServerStatus.ERS_DISCONNECTED;
        _serverSocketTCP = null;
        _serverSocketTCPO = null;
    }

    /**
     * Closing a listening socket makes an accept blocked in work throw an IOException, which ends
     * that work loop. Nulling the fields means a work call that has not started yet gets null and
     * returns at once.
     */
    public void closeSockets() {
        _connection_status = ERCVServerStatus.ERS_DISCONNECTED;
        if (_serverSocketTCP != null) {
            try {
                _serverSocketTCP.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _serverSocketTCP = null;

        if (_serverSocketTCPO != null) {
            try {
                _serverSocketTCPO.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _serverSocketTCPO = null;
    }

    /**
     * Opens a listening socket for each enabled port. The result is true only if opening an
     * enabled socket failed, and false on success or when _settings is null. A socket that failed
     * to open stays null, and its work loop then returns immediately.
     */
    public boolean createSockets() {

        if ( _settings == null )
            return false;

        boolean res = false;
        if ( _settings._rcvbase._tcp_on ) {
            try {
                _serverSocketTCP = new ServerSocket( _settings._rcvbase._tcp_port );
                // With this timeout, accept throws SocketTimeoutException every 10 s. work catches
                // it and loops, so _cancel is rechecked even when no client connects.
                _serverSocketTCP.setSoTimeout( 10000 );
            } catch (IOException e) {
                e.printStackTrace();
                res = true;
            }
        }
        if ( _settings._rcvbase._tcpo_on ) {
            try {
                _serverSocketTCPO= new ServerSocket( _settings._rcvbase._tcpo_port );
                _serverSocketTCPO.setSoTimeout( 10000 );
            } catch ( java.io.IOException e ) {
                e.printStackTrace();
                res = true;
            }
        }
        return res;
    }

    /**
     * Fetches all pending receiver messages into _corrections and appends them to the queue of
     * each connected port, then empties the staging buffer. Example: with both ports connected and
     * 3 new messages, each queue gains the same 3 messages and _corrections ends empty. It returns
     * false when there is no receiver or it is not working, which makes work drop the current
     * client. Otherwise it returns the receiver's own result.
     */
    public boolean getCorrections( ) {
        if ( _corrections == null )
            _corrections = new ArrayList();
        if ( _receiver == null || !_receiver.isWorking() )
            return false;

        boolean res = _receiver.getAllCorrections( _corrections);


        // Messages are appended, not replaced, so anything still queued from an earlier call stays
        // until work clears that queue.
        if ( _corrections.size() > 0 ) {
            if ( _hasTCPConnection && _tcp_corrections != null )
                _tcp_corrections.addAll( _corrections );
            if ( _hasTCPOConnection && _tcpo_corrections != null )
                _tcpo_corrections.addAll( _corrections );
            _corrections.clear();
        }
        return res;
    }

    /**
     * Telnet-style handshake: sends a banner with the device IP and receiver details, then prompts
     * for a login and password. writeUTF puts a two-byte length before each string. Only the
     * password is checked, against _rcvbase._tcp_password, and the login name is ignored. A null
     * configured password or null _settings accepts the first attempt. It returns false after two
     * wrong passwords or on any I/O error.
     */
    public boolean login( DataInputStream inFromClient, DataOutputStream outToClient ) {

        boolean isConnectedOK = true;
        String login;
        String password;
        try {
            String model = _receiverInfo != null ? _receiverInfo.Model : "" ;
            String id = _receiverInfo != null ? _receiverInfo.Id : "" ;
            String board = _receiverInfo != null ? _receiverInfo.Board : "" ;
            String fw = _receiverInfo != null ? _receiverInfo.FW : "" ;

            outToClient.writeUTF("Connected to " + EthernetEnumerator.getIpAddress() +"\nEscape character is '^]'\n"
                    + "# " + model + " receiver ready\n"
                    + "# /par/rcv={id=" + id + ",ver={main=\"" + fw + "\",board=" + board + "}}" );

            // From here the result stays false unless an attempt below is accepted, so using up
            // all attempts fails the login.
            isConnectedOK = false;

            // k takes the values 1 and 2, giving two attempts.
            for ( int k = 1; k < 3; ++k ) {

                outToClient.writeUTF("\nlogin: ");
                login = readLine(inFromClient);
                Log.d("JAVAD", "login:" + login);
                outToClient.writeUTF("\nPassword: ");
                // readLine returns null if the client closes the stream. With a configured
                // password, equals(null) is false, so the attempt counts as wrong.
                password = readLine(inFromClient);
                Log.d("JAVAD", "Password:" + login);

                if (_settings == null) {
                    isConnectedOK = true;
                    break;
                }

                if (_settings._rcvbase._tcp_password != null) {
                    if (!_settings._rcvbase._tcp_password.equals( password )) {
                        outToClient.writeUTF("\nLogin incorrect.");
                        continue;
                    }
                }
                isConnectedOK = true; // no password or password accepted
                break;
            }
            Log.d("JAVAD", "isConnectedOK=" + isConnectedOK);
        } catch (IOException e1) {
            e1.printStackTrace();
            isConnectedOK = false;
        }
        return isConnectedOK;
    }

    /**
     * Reads one byte at a time up to '\n' and casts each byte to char, so bytes 128–255 become
     * U+0080–U+00FF rather than being decoded as UTF-8. It returns null only when the stream ends
     * before any byte is read, and a partial last line is returned as is. Every '\r' is removed,
     * so "abc\r\n" yields "abc".
     */
    public String readLine(DataInputStream inFromClient) throws IOException {

        StringBuilder sb = new StringBuilder(80);

        for(;;) {
            int c = inFromClient.read();
            if (c == -1) {
                if (sb.length() == 0) {
                    return null;
                } else {
                    break;
                }
            } else if (c != '\n') {
                sb.append((char) c);
            } else break;
        }
        return sb.toString().replace("\r", "");
    }

    /**
     * Blocks the caller until both work loops have returned. It returns false only when _settings
     * is null, after resetting the flags and lists; otherwise it returns true.
     */
    public boolean runRCVServer( ) {
        _connection_status = ERCVServerStatus.ERS_CONNECTION;
        // The result is not checked here, because a port whose socket failed stays null and its
        // work call returns at once.
        createSockets();
        _cancel = false;
        _hasTCPConnection = false;
        _hasTCPOConnection = false;

        _corrections = new ArrayList();
        _tcp_corrections = new ArrayList();
        _tcpo_corrections = new ArrayList();

        if (_settings == null)
            return false;

        // Receiver output is switched on once for both ports and switched off only after both
        // loops have ended.
        if ( _settings._rcvbase._tcp_on || _settings._rcvbase._tcpo_on )
            startCorrections();

        // These run one after the other on this thread, so the TCPO loop starts only after the TCP
        // loop returns.
        if ( _settings._rcvbase._tcp_on )
            work( _serverSocketTCP, _tcp_corrections, ESocketType.TCPConnection );
        if ( _settings._rcvbase._tcpo_on )
            work( _serverSocketTCPO, _tcpo_corrections, ESocketType.TCPOConnection );


        if ( _settings._rcvbase._tcp_on || _settings._rcvbase._tcpo_on )
            stopCorrections();

        closeSockets();
        return true;
    }

    /**
     * Caches the receiver info for the login banner, then picks one corrections string to send to
     * the receiver. It takes the first non-empty entry of the TCP list, which is overridden by the
     * first non-empty TCPO entry when TCPO is on. Example: TCP list {"", "A"} and TCPO list {"B"},
     * both on, sends "B". It returns false when no non-empty entry exists.
     */
    public boolean startCorrections() {
        if (_receiver == null)
            return false;

        _receiverInfo = _receiver.getReceiverInfo();

        if (_settings == null)
            return false;

        String corrections = "";

        if ( _settings._rcvbase._tcp_on  ) {
            for ( String c :  _settings._rcvbase._tcp_corrections ) {
                if ( c != null && c.length() > 0 ) {
                    corrections = c;
                    break;
                }
            }
        }
        if ( _settings._rcvbase._tcpo_on ) {

            for ( String c :  _settings._rcvbase._tcpo_corrections ) {
                if ( c != null && c.length() > 0 ) {
                    corrections = c;
                    break;
                }
            }
        }
        if ( corrections.length() > 0  ) {
            return _receiver.emWrappedCorrections(corrections);
        }

        return false;
    }

    public boolean stopCorrections() {
        if ( _receiver == null )
            return false;
        return _receiver.dmWrappedCorrections();
    }

    /**
     * In work, TCP and NetHub connections require login and TCPO does not. Only TCP and TCPO have
     * connection flags.
     */
    public enum ESocketType {
        TCPConnection,
        TCPOConnection,
        NetHubConnection }

    /**
     * Replaces any running logger with a new one writing rcvserver.log in the log folder; the
     * check at the end is true because _log has just been assigned.
     */
    public boolean startLog() {
        if ( _log != null ) {
            _log.stopLog();
            _log = null;
        }
        File dir = FileFunctions.getLogFilesFolder();
        File logFile = new File(dir, "rcvserver.log" );
        _log = new LoggerToFile( logFile );
        _log.startLog();
        return _log != null;
    }

    public void stopLog() {
        if ( _log != null ) {
            _log.stopLog();
            _log = null;
        }
    }

    /**
     * Accept loop for one listening socket. Each pass marks the port unconnected and waits up to
     * 10 s for a client, running login if the type requires it. It then streams queued messages
     * until cancel, socket close or getCorrections returning false, after which it accepts the
     * next client. Timeouts just start another pass. Any other IOException ends the loop, such as
     * a failed write to a departed client or the listening socket being closed.
     */
    public boolean work(ServerSocket serverSocket, ArrayList corrections, ESocketType socketType) {

        while ( serverSocket != null && !_cancel ) {
            try {
                Socket server;
                _connection_status = ERCVServerStatus.ERS_CONNECTION;
                if ( socketType == ESocketType.TCPConnection )
                    _hasTCPConnection = false;
                else if ( socketType == ESocketType.TCPOConnection )
                    _hasTCPOConnection = false;

                Log.d("JAVAD", "Waiting for client on port " + serverSocket.getLocalPort() + "...");


                server = serverSocket.accept();

                Log.d("JAVAD","Just connected to " + server.getRemoteSocketAddress());
                DataOutputStream outToClient = new DataOutputStream(server.getOutputStream());
                DataInputStream  input  = new DataInputStream(server.getInputStream());

                boolean isConnectedOK = true;

                if (socketType == ESocketType.TCPConnection
                        || socketType == ESocketType.NetHubConnection) {
                    isConnectedOK = login(input, outToClient);
                }

                if(isConnectedOK) {
                    _connection_status = ERCVServerStatus.ERS_CONNECTED;
                    if ( socketType == ESocketType.TCPConnection )
                        _hasTCPConnection = true;
                    else if ( socketType == ESocketType.TCPOConnection )
                        _hasTCPOConnection = true;

                    while (!_cancel && !serverSocket.isClosed() ) {

                        if ( !getCorrections() )
                            break;

                        if ( corrections.size() > 0 ) {
                            // The queue is raw; its elements are cast to ReceiverMessage_WR here.
                            for (ReceiverMessage_WR rm : (ArrayList<ReceiverMessage_WR>) corrections) {
                                if (_cancel || serverSocket.isClosed())
                                    break;
                                byte[] data = rm.data;
                                // Only messages longer than 7 bytes are sent, with the first 6
                                // bytes and the last byte dropped. Example: a 20-byte message
                                // sends bytes 6 through 18, which is 13 bytes.
                                if (data != null && data.length > 7) {
                                    outToClient.write(data, 6, data.length - 7);
                                }
                            }
                            // The whole batch is cleared even when cancel stopped the loop early,
                            // so unsent messages are dropped.
                            corrections.clear();
                        }
                        else {
                            // An empty queue waits 200 ms before polling the receiver again; a
                            // cancelled run or closed socket ends the client loop instead.
                            if ( !serverSocket.isClosed() && !_cancel )
                                sleepThreadForTime(200);
                            else
                                break;
                        }
                    }
                }
                else {
                    // After a failed login, waits 1 s before accepting the next client.
                    sleepThreadForTime( 1000 );
                }
            } catch (SocketTimeoutException s) {
                // no client yet, keep waiting
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        // Leaves the status at ERS_CONNECTION; closeSockets later sets ERS_DISCONNECTED.
        _connection_status = ERCVServerStatus.ERS_CONNECTION;
        if ( socketType == ESocketType.TCPConnection )
            _hasTCPConnection = false;
        else if ( socketType == ESocketType.TCPOConnection )
            _hasTCPOConnection = false;

        return true;
    }

    /**
     * Sets _cancel only while the status is ERS_CONNECTED, and checks again every 300 ms. Because
     * cnt++ > 5 first holds on the seventh pass, the wait is at most seven sleeps, about 2.1 s. If
     * no client is connected, _cancel stays false, and closing the sockets alone ends a blocked
     * accept.
     */
    public boolean stopRCVServer() {
        int cnt = 0;
        while ( _connection_status == ERCVServerStatus.ERS_CONNECTED ) {
            _cancel = true;
            sleepThreadForTime( 300 );
            if ( cnt++ > 5 )
                break;
        }

        closeSockets();

        return true;
    }

    public ERCVServerStatus status() {
        return _connection_status;
    }
}

/*
 * Wraps an Apache Commons Net FTPClient to create a remote folder, list folders, and upload or
 * download a single file on the server given by the address, port, user and password fields. Each
 * operation calls open() to build a new client, connect and log in, works through the _ftp field,
 * then calls close() in a finally block, so the connection is dropped whether the work succeeded,
 * failed or the login was rejected. createFolder, receiveFileFromFtp and sendFileToFtp run on a
 * new thread and report through listeners, while getFolderList blocks its caller. Every operation
 * stores its connection in the one _ftp field, which close() resets to null.
 */
package com.eldenia.exchange.server;

import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class ServerFTPClient {
    public File _fileToSend;
    public SendDataListener _sendlistener;
    public ReceiveDataListener _receivelistener;
    public String _ftpFilePathName;
    public String _ftpFile;
    public boolean _canceled = false;
    public FTPClient _ftp;
    public String _address="ftp.server.example";
    public int _port=21;
    public String _user="YOUR_FTP_USER";     
    public String _password="YOUR_FTP_PASSWORD";

    /**
     * Disconnects the current client, if there is one, and clears _ftp so the next open() starts
     * from a new FTPClient.
     */
    public void close() throws IOException{
        // open() may already have closed the connection after a failed login
        if(_ftp!=null) {
            _ftp.disconnect();
        }
        _ftp=null;
    }
    /**
     * Makes the directory on a background thread and returns at once. listener.finished receives
     * false if the login was rejected, an IOException was thrown or makeDirectory reported
     * failure.
     */
    public void createFolder(final String ftpFolder, final ActionListener listener){
        new Thread(new Runnable() {
            public void run() {
                boolean result = false;
                try {
                    if(open()) {
                        result = _ftp.makeDirectory(ftpFolder);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        close();
                    }catch (IOException e){}
                    // Runs after close(), so the connection is already released when the listener
                    // hears the result; a null listener is skipped.
                    if(listener!=null){listener.finished(result);}
                }
            }
        }).start();

    }

    /**
     * Runs on the caller's thread. It returns the names of the directories under path, which is an
     * empty array when there are none, or null when the login is rejected or an IOException is
     * thrown.
     */
    public String[] getFolderList(String path){
        FTPFile[] files=null;
        try {
            if(open()) {
                files = _ftp.listDirectories(path);
                ArrayList<String> list = new ArrayList<>();
                for (int i=0; i < files.length; i++) {
                    list.add(files[i].getName());
                }
                // The finally block still runs after this return, so the connection is closed
                // before the array reaches the caller.
                return list.toArray(new String[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                close();
            }catch (IOException e){}
        }
        return null;
    }

    /**
     * Creates a new FTPClient on every call, replacing whatever _ftp held. A connect reply outside
     * the 2xx range disconnects and throws IOException. A rejected login closes and returns false,
     * which leaves _ftp null. A result of true means the caller holds a logged-in session it must
     * later close().
     */
    public boolean open() throws IOException {
        _ftp =new FTPClient();
        // Reads each command and reply message but discards them, so it has no visible effect.
        _ftp.addProtocolCommandListener(new ProtocolCommandListener() {
            public void protocolCommandSent(ProtocolCommandEvent protocolCommandEvent) {
                protocolCommandEvent.getMessage();
            }

            public void protocolReplyReceived(ProtocolCommandEvent protocolCommandEvent) {
                protocolCommandEvent.getMessage();
            }
        });

        _ftp.connect(_address, _port);
        if (!FTPReply.isPositiveCompletion(_ftp.getReplyCode()))
        {
            _ftp.disconnect();
            throw new IOException("Exception in connecting to FTP Server");
        }

        if(!_ftp.login(_user, _password)){
            close();
            return false;
        }
        return true;
    }

    /**
     * Downloads ftpFile into localFile on a new thread, deleting any existing local file first.
     * The listener gets info("Connecting"), then dataArrived for each transferred block, and
     * receiveFinished exactly once at the end, whatever the outcome.
     */
    public void receiveFileFromFtp(final String ftpFile, final File localFile, final ReceiveDataListener listener){
        _receivelistener=listener;
        _ftpFile=ftpFile;
        new Thread(new Runnable() {
            public void run() {
                if(_receivelistener!=null){_receivelistener.info("Connecting");}
                try {
                    if(localFile.exists()){FileFunctions.deleteFile(localFile);}

                    if(open()) {
                        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                // The listener learns the size of each block from the length of
                                // this array.
                                byte[] data = new byte[bytesTransferred];
                                _receivelistener.dataArrived(data);
                            }

                        };
                        _ftp.setCopyStreamListener(streamListener);

                        // Binary mode keeps the file's bytes unchanged, whereas the FTP ASCII type
                        // may convert line endings.
                        _ftp.setFileType(FTP.BINARY_FILE_TYPE);
                        OutputStream outputStream = FileFunctions.newFileOutputStream(localFile);
                        _ftp.retrieveFile(ftpFile, outputStream);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        close();
                    }catch (IOException e){}
                    if(listener!=null){listener.receiveFinished();}
                }
            }
        }).start();

    }

    /**
     * Uploads fileToSend to ftpFilePathName on a new thread. The arguments are stored in fields
     * that the thread and the progress adapter read.
     */
    public void sendFileToFtp(final String ftpFilePathName, File fileToSend,SendDataListener listener){
        _ftpFilePathName=ftpFilePathName;
        _fileToSend=fileToSend;
        _sendlistener=listener;
        new Thread(new Runnable() {
            public void run() {
                if(_sendlistener!=null){_sendlistener.info("Connecting");}
                try {
                    if(open()) {

                        // Removes any existing remote file before storing. Its result is ignored,
                        // so a missing remote file does not stop the upload.
                        _ftp.deleteFile(ftpFilePathName);

                        CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                // Reports the size of each block written, so the listener can add
                                // the sizes up to show progress.
                                _sendlistener.dataSent(bytesTransferred);
                            }

                        };
                        _ftp.setCopyStreamListener(streamListener);
                        InputStream inputStream = new BufferedInputStream(FileFunctions.newFileInputStream(_fileToSend));
                        _ftp.storeFile(ftpFilePathName, inputStream);
                        inputStream.close();
                        // Detaches the progress adapter so that later transfers on this client do
                        // not report to it.
                        _ftp.setCopyStreamListener(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    try {
                        close();
                    }catch (IOException e){}
                    // sendFinished is called after close() on success, on an exception and on a
                    // rejected login alike.
                    if(_sendlistener!=null){_sendlistener.sendFinished();}
                }
            }
        }).start();
    }


}

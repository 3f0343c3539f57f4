package com.eldenia.jmate.communication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetConnectThread;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.jmate.communication.json.ReplyBase;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class JMateControlJSONConnectThread extends EthernetConnectThread {

    public JMateControlJSONConnectThread(ReceiverInfo ri, DeviceConnectionListener listener) {
        super(ri, listener);
    }

    public String bson2json(byte [] buffer, int offset){
        String b = new String(buffer, 2, offset, StandardCharsets.UTF_8);

        String json = "";

        if( b.contains("cmdSuccess\f5")) json += "\"cmdSuccess\":true,";

        String gversion = "gversion\u00018";
        int idxStart = b.indexOf(gversion);
        if( idxStart!=-1 ) { // found?
            idxStart += gversion.length()+1;
            json += String.format("\"version\":%d}", (int) b.charAt(idxStart));
        }

        return json;
    }

    @Override
    public String login(String login, String password) {

        if( _socket==null ) return "Socket is not openned";

        if( _listener!=null ) _listener.connectionPrompt("Connected. Checking version...");

        int FrameHeaderSize = 4;
        byte [] buffer = new byte[FrameHeaderSize];

        long timeStart = System.currentTimeMillis();
        byte [] frame = null;

        boolean commandsSent = false;

        boolean isValidFrame = false; // frame header starts with 'J' or 'B'
        boolean seekData = false; // flag that we need to get new readings from socket
        int receivedFrameSize = 0, pos = 0, frameSize = 0;

        try {
            while( true ){
                if( _socket==null || !_socket.isConnected() || _in==null || _out==null) {
                    return "Sorcket error";
                }

                if( !commandsSent ){
                    commandsSent = true;

                    // 1. DEBUG: use JSON
                    String cmd = "{\"cmdId\":1,\"stngId\":\"debug/use_text_jmate_json\",\"type\":\"stng_write\",\"value\":\"1\",\"valueType\":\"bool\"}";
                    sendCommand(cmd);

                    // 2. Turn EDM off
                    cmd = "{\"cmdId\":2,\"enable\":false,\"type\":\"edm_toggle\"}";
                    sendCommand(cmd);

                    // 3. Acquire version
                    cmd = "{\"cmdId\":3,\"type\":\"proto_version\"}";
                    sendCommand(cmd);
                }

                if( _in.available()>0 ){
                    if( seekData ){ // go to reading data
                        int read = _in.read(frame, pos, frameSize-pos);
                        if( read<0 ) return "Sorcket error";
                        if( pos+read>=frameSize ){ // valid frame
                            byte[] newbuf = new byte[frameSize];
                            System.arraycopy(frame, 0, newbuf, 0, frameSize);

                            String s = new String(newbuf, StandardCharsets.UTF_8);
                            boolean isJson = s.endsWith("}");

                            int cmdId = parseBufferCmdId(newbuf, buffer);
                            if( cmdId==3){
                                int version = parseBufferVersionCmd(newbuf, buffer);
                                if( version>0 ){
                                    if( version<223 ) {
                                        if( _listener!=null ) _listener.connectionPrompt(String.format(Locale.US,"Wrong version! Current %1$d instead of expected %2$d!", version ,223));
                                        return "Wrong version";
                                    }else {
                                        return "";
                                    }
                                }else{
                                    if( _listener!=null ) _listener.connectionPrompt("Error read version!");
                                    return "Incorrect login";
                                }
                            }

                            receivedFrameSize = 0;
                            pos = 0;
                        }else{
                            pos += read;
                        }
                        seekData = false;
                    }else{
                        // we are acquiring new frame
                        if( receivedFrameSize==0 ){
                            int r = _in.read(buffer,0,1);
                            if( r<=0 ) continue;

                            isValidFrame = ((buffer[0]=='J') || (buffer[0]=='B'));
                            if( !isValidFrame ) continue;
                            else
                                receivedFrameSize = 1;
                            continue;
                        }
                        if( receivedFrameSize<FrameHeaderSize) {
                            int headerRead = _in.read(buffer,receivedFrameSize,FrameHeaderSize-receivedFrameSize);
                            if( headerRead<0 ) return "Sorcket error";
                            receivedFrameSize += headerRead;
                        } else
                            receivedFrameSize += FrameHeaderSize;

                        if( receivedFrameSize>=FrameHeaderSize ){
                            // we known payload size

                            frameSize = (buffer[1]&0xFF)
                                    + (buffer[2]&0xFF)*256
                                    + (buffer[3]&0xFF)*65536;
                            int frsize = ((buffer[1]&0xFF)<<0)
                                    + ((buffer[2]&0xFF)<<8)
                                    + ((buffer[3]&0xFF)<<16);
                            if( frameSize!=frsize ) frameSize = frsize;

                            // set array size as frame size
                            frame = new byte[frameSize + 1];
                            seekData = true;
                        }
                    }
                }else {
                    if( System.currentTimeMillis()-timeStart>80000 ){
                        return "Timeout error";
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return "Sorcket error";
                    }
                }
            } // while true
        }catch(IOException e){
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }
    public int parseBufferCmdId(byte [] buf, byte [] startchar){
        try {
            Gson gson = new GsonBuilder().create();

            String json = "";
            switch (startchar[0]) {
                case 'J': // JSON
                    json = new String(buf, StandardCharsets.UTF_8);
                    break;
                case 'B': { // BSON
                    json = bson2json(buf, 0);
                }
                break;
            }
            ReplyBase reply = gson.fromJson(json,ReplyBase.class);
            return reply.cmdId;

        } catch (Exception e) {
            Log.e("JMATE", String.format("Error %s",e.getLocalizedMessage()));
        }
        return 0;
    }

    public int parseBufferVersionCmd(byte [] buf, byte [] startchar){
        try {
            Gson gson = new GsonBuilder().create();

            String json = "";
            switch(startchar[0]){
                case 'J': // JSON
                    json = new String(buf, StandardCharsets.UTF_8);
                    break;
                case 'B': { // BSON
                    json = bson2json(buf, 0);
                }
                break;
            }

            CmdProtoVersion_Reply reply = gson.fromJson(json,CmdProtoVersion_Reply.class);
            return reply.value;

        } catch (Exception e) {
           Log.e("JMATE", String.format("Error %s",e.getLocalizedMessage()));
        }

        return 0;
    }

    public void sendCommand(String cmd) throws IOException {
        byte[] frame = new byte[4];
        {
            int len = cmd.length();
            frame[0] = 'J';
            frame[1] = (byte) (len >>> 0);
            frame[2] = (byte) (len >>> 8);
            frame[3] = (byte) (len >>> 16);
            _out.write(frame);
            _out.write(cmd.getBytes());
        }
    }
}

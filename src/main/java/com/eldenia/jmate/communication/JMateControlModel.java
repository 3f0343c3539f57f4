/*
 * Drives a remote device over a request/reply link: most operations fill a request object and pass
 * it to sendJSONCommandAndreadJSONAnswer. That method frames the request with formJSONCommand and
 * hands it to the work thread under the current command id. It then blocks for up to a timeout
 * until an answer arrives. Measurements, EDM state, motor state and code-mark geometry are instead
 * read straight from the work thread. Until createWorkingThread has set _threadControlWork, every
 * send returns null and those reads fall back to defaults. The command counter, video rectangle,
 * mark type and exposure shift are kept across calls.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;
import android.util.Log;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.model.DataItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;
import com.eldenia.jmate.communication.json.CmdBase;
import com.eldenia.jmate.communication.json.Point2d;
import com.eldenia.jmate.communication.json.ReplyBase;
import com.eldenia.jmate.communication.json.RequestBase;
import com.eldenia.jmate.communication.json.camera.CmdCamStart_Reply;
import com.eldenia.jmate.communication.json.camera.CmdCamStart_Request;
import com.eldenia.jmate.communication.json.camera.CmdCamStop_Reply;
import com.eldenia.jmate.communication.json.camera.CmdCamStop_Request;
import com.eldenia.jmate.communication.json.camera.CmdDoAdoptToTarget_Reply;
import com.eldenia.jmate.communication.json.camera.CmdDoAdoptToTarget_Request;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Reply;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Request;
import com.eldenia.jmate.communication.json.camera.CmdGetCodemarkDetectionState_Reply;
import com.eldenia.jmate.communication.json.camera.CmdGetCodemarkDetectionState_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetAutoExposure_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetAutoExposure_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCamEV_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCamEV_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCamExposureParams_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCamExposureParams_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCodemarkDetection_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCodemarkDetection_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetZebraDetection_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetZebraDetection_Request;
import com.eldenia.jmate.communication.json.gear.CmdAutoFocusStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdAutoFocusStart_Request;
import com.eldenia.jmate.communication.json.gear.CmdEdmTrackingToggle_Reply;
import com.eldenia.jmate.communication.json.gear.CmdEdmTrackingToggle_Request;
import com.eldenia.jmate.communication.json.gear.CmdFreeWheel_Reply;
import com.eldenia.jmate.communication.json.gear.CmdFreeWheel_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbort_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbort_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbsStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbsStart_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateDeltaStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateDeltaStart_Request;
import com.eldenia.jmate.communication.json.operations.CmdReadJMateOccupation_Reply;
import com.eldenia.jmate.communication.json.operations.CmdReadJMateOccupation_Request;
import com.eldenia.jmate.communication.json.operations.CmdStartStopJMCalibrator_Reply;
import com.eldenia.jmate.communication.json.operations.CmdStartStopJMCalibrator_Request;
import com.eldenia.jmate.communication.json.operations.CmdWriteJMateOccupation_Reply;
import com.eldenia.jmate.communication.json.operations.CmdWriteJMateOccupation_Request;
import com.eldenia.jmate.communication.json.stream.CmdCameraSetStreamParams_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCameraSetStreamParams_Request;
import com.eldenia.jmate.communication.json.stream.CmdCameraVideoStream_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCameraVideoStream_Request;
import com.eldenia.jmate.communication.json.stream.CmdCloseAllStreamConnections_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCloseAllStreamConnections_Request;
import com.eldenia.jmate.communication.json.system.CmdAbortJobManagerJobs_Reply;
import com.eldenia.jmate.communication.json.system.CmdAbortJobManagerJobs_Request;
import com.eldenia.jmate.communication.json.system.CmdCloseConnection_Reply;
import com.eldenia.jmate.communication.json.system.CmdCloseConnection_Request;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Reply;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Request;
import com.eldenia.jmate.communication.json.system.CmdSystemState_Reply;
import com.eldenia.jmate.communication.json.system.CmdSystemState_Request;

import java.io.ByteArrayInputStream;
import java.util.List;

public class JMateControlModel extends EthernetOrBluetoothConnectedDevice {

    /**
     * Command id counter; formJSONCommand pre-increments it before each request, and it is reset
     * to 1 whenever a new work thread is created.
     */
    int _cmdId;
    /**
     * Set only by createWorkingThread; every send and every live-data read checks it for null
     * first.
     */
    JMateControlWorkThread _threadControlWork;
    Gson _gson2;
    Gson _cbor;
    /**
     * Output video size, stored by startVideo and read by setSensorRect for the stream's
     * destination size.
     */
    Rect _videoRect;
    /**
     * Detection mode as used by setMarkType and getCodeMarkDetectState: 0 for code mark, 1 for
     * zebra.
     */
    int _markType;
    /**
     * Running sum of every EV step passed to shiftExposure.
     */
    int _exposureShift;

    public JMateControlModel() {
        _gson2 = new GsonBuilder().create();
        _cbor = new GsonBuilder().create();
        // Starts at 1, so the first framed command carries id 2.
        _cmdId = 1;
        _markType = 0;
        _exposureShift = 0;
    }

    @Override
    public boolean startEthernetConnectThread(ReceiverInfo receiverInfo) {
        // Replacing and starting the connect thread happens under _threadConnectMutex, so it
        // cannot interleave with other code holding that mutex.
        synchronized (_threadConnectMutex) {
            _threadConnect = new JMateControlJSONConnectThread(receiverInfo, this);
            _threadConnect.start();
        }

        return true;
    }

    @Override
    public boolean startBluetoothConnectThread(BluetoothDevice device) {
        // No Bluetooth connect thread is started; the caller gets false.
        return false;
    }

    @Override
    public WorkThread createWorkingThread() {
        // The Bluetooth socket takes precedence when both sockets are set; if neither is set,
        // _threadControlWork keeps whatever it held before.
        if (null != _socketBluetooth)
            _threadControlWork  = new JMateControlWorkThread(_socketBluetooth, _device_data_listener);
        else if (null != _socketEthernet)
            _threadControlWork  = new JMateControlWorkThread(_socketEthernet, _device_data_listener);
        // Restarting ids at 1 for each new work thread means the first request on it is numbered
        // 2.
        _cmdId = 1;
        return _threadControlWork;
    }

    /**
     * Handed to the work thread, which converts each measurement with it.
     */
    public void setJMateMeasurementConverter(JMateMeasurementConverter converter) {
        // Does nothing before createWorkingThread has run, so the converter must be set after the
        // work thread exists.
        if (null != _threadControlWork)
            _threadControlWork.setJMateMeasurementConverter(converter);
    }

    public int version() {
        CmdProtoVersion_Request version_request = new CmdProtoVersion_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(version_request, CmdProtoVersion_Reply.class);
        return (0);
    }

    public boolean toggleEdm(boolean state) {
        CmdEdmTrackingToggle_Request toggle_request = new CmdEdmTrackingToggle_Request();
        toggle_request.enable = state;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(toggle_request, CmdEdmTrackingToggle_Reply.class);
        return (false);
    }

    public JMateMeasurement measure(String name) {
        JMateMeasurement result = new JMateMeasurement();
        result.isOK = false;
        result.isCalibratedOK = false;
        // Remembers the EDM state on entry so that EDM is switched off again only if this method
        // switched it on.
        boolean state = getEdmState();
        if (!state) {
            // The one-second sleep runs only when toggleEdm reports success; otherwise the result
            // goes back with isOK and isCalibratedOK both false and no angles are read.
            if (toggleEdm(true)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                return result;
            }
        }
        // Replaces the preset result, so its flags come from whatever measurement the work thread
        // holds.
        result = angles();
        if (!state)
            toggleEdm(false);
        return result;
    }

    public JMateMeasurement angles() {
        JMateMeasurement mMN = null;
        if (null != _threadControlWork) {
            // Takes the latest measurement cached by the work thread; no command is sent to the
            // device.
            mMN = _threadControlWork.getMeasurement();
        }
        // Never returns null: with no work thread or no cached measurement, a freshly constructed
        // measurement is returned.
        if (null == mMN)
            mMN = new JMateMeasurement();

        return (mMN);
    }

    public boolean getEdmState() {
        if (null == _threadControlWork)
            return false;
        // Any nonzero state from the work thread counts as on.
        if (_threadControlWork.getEdmState() != 0)
            return true;
        return (false);
    }

    public boolean hasCodeMark() {
        // True only when the work thread exists, holds a code mark and that mark reports a
        // rectangle.
        return (null != _threadControlWork && null != _threadControlWork._codeMark && _threadControlWork._codeMark.hasRect());
    }

    public Point2d getCodeMarkCenter() {
        // Returns null when there is no work thread or no code mark; otherwise the mark computes
        // the center.
        if (null != _threadControlWork && null != _threadControlWork._codeMark) {
            return _threadControlWork._codeMark.getCenter();
        }
        return null;
    }
    public Point2d[] getCodeMarkRect() {
        // Same null rule as getCodeMarkCenter.
        if (null != _threadControlWork && null != _threadControlWork._codeMark)
            return _threadControlWork._codeMark.getRect();
        return null;
    }

    public boolean getCodeMarkDetectState() {
        CmdGetCodemarkDetectionState_Request state_request = new CmdGetCodemarkDetectionState_Request();
        ReplyBase answer = sendJSONCommandAndreadJSONAnswer(state_request, CmdGetCodemarkDetectionState_Reply.class);
        // A missing reply (no work thread, timeout or error) leaves _markType untouched and yields
        // false.
        if (null != answer) {
            CmdGetCodemarkDetectionState_Reply reply = (CmdGetCodemarkDetectionState_Reply)answer;
            // Only a markType of exactly 1 selects zebra; any other value, such as 2, maps to 0.
            // Either way a reply yields true.
            if (reply.markType != 1) {
                _markType = 0;
                return true;
            } else {
                _markType = 1;
                return true;
            }
        }
        return (false);
    }

    public boolean setMarkType(int t) {
        _markType = t;
        // Both commands are always sent. t = 0 enables code mark and disables zebra, t = 1 does
        // the reverse, and any other value such as 2 disables both.
        boolean r0 = setCodeMarkDetection(t == 0);
        boolean r1 = setZebraDetection(t == 1);
        // Both results are computed before the AND, so the zebra command is not skipped when the
        // first call returns false.
        return r0 && r1;
    }

    public boolean setCodeMarkDetection(boolean enable) {
        CmdSetCodemarkDetection_Request request = new CmdSetCodemarkDetection_Request();
        request.enable = enable;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdSetCodemarkDetection_Reply.class);
        return (false);
    }

    public boolean setZebraDetection(boolean enable) {
        CmdSetZebraDetection_Request request = new CmdSetZebraDetection_Request();
        request.enable = enable;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdSetZebraDetection_Reply.class);
        return (false);
    }

    public boolean setAutoExposure(boolean state) {
        CmdSetAutoExposure_Request request = new CmdSetAutoExposure_Request();
        request.enable = state;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdSetAutoExposure_Reply.class);
        return (false);
    }

    public boolean awb() {
        CmdDoAdoptToTarget_Request request = new CmdDoAdoptToTarget_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdDoAdoptToTarget_Reply.class);
        return (true);
    }

    public CmdGetCamExposureParams_Reply getExposure() {
        CmdGetCamExposureParams_Request request = new CmdGetCamExposureParams_Request();
        request.enable = false;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdGetCamExposureParams_Reply.class);
        return null;
    }

    public boolean setExposure(double exposure, double gain) {
        CmdSetCamExposureParams_Request request = new CmdSetCamExposureParams_Request();
        request.currentExposure = exposure;
        request.currentGain = gain;
        ReplyBase reply= sendJSONCommandAndreadJSONAnswer(request, CmdSetCamExposureParams_Reply.class);
        return (false);
    }

    public boolean shiftExposure(int ev) {
        // The device gets only this step, while the sum is kept locally: steps of +1 then -2 send
        // 1 and then -2, leaving _exposureShift at -1.
        _exposureShift += ev;
        CmdSetCamEV_Request request = new CmdSetCamEV_Request();
        request.evShift = ev;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdSetCamEV_Reply.class);
        return (false);
    }

    public boolean setSensorRect(Rect sensorRect) {
        CmdCameraSetStreamParams_Request request = new CmdCameraSetStreamParams_Request();
        // Maps the sensor rectangle to the request: left/top become ptMin and right/bottom become
        // ptMax.
        request.srcRect.ptMin.x = sensorRect.left;
        request.srcRect.ptMin.y = sensorRect.top;
        request.srcRect.ptMax.x = sensorRect.right;
        request.srcRect.ptMax.y = sensorRect.bottom;
        // Reads _videoRect without a null check, so startVideo must have stored a rectangle before
        // this is called.
        request.dstSize.x = _videoRect.width();
        request.dstSize.y = _videoRect.height();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdCameraSetStreamParams_Reply.class);
        return (false);
    }

    public int startVideo(Rect videoRect, Rect sensorRect) {
        // The camera is stopped and reconfigured only when no rectangle is stored yet or the new
        // one equals the stored one. _videoRect is assigned before setSensorRect because that
        // method reads it.
        if (null == _videoRect || _videoRect.equals(videoRect)) {
            _videoRect = videoRect;
            ReplyBase reply = sendJSONCommandAndreadJSONAnswer(new CmdCamStop_Request(), CmdCamStop_Reply.class);
            setSensorRect(sensorRect);
        }
        // The camera is started on every call, whether or not the reconfiguration branch ran.
        ReplyBase replyb = sendJSONCommandAndreadJSONAnswer(new CmdCamStart_Request(), CmdCamStart_Reply.class);
        CmdCameraVideoStream_Request request = new CmdCameraVideoStream_Request();
        // The stream target uses a fixed address string and a fixed port.
        request.address = "me";
        request.port = 4023;
        // Falls back to 640 x 480 when no video rectangle is stored.
        request.dstSize.x = (null != _videoRect) ? _videoRect.width() : 640;
        request.dstSize.y = (null != _videoRect) ? _videoRect.height() : 480;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdCameraVideoStream_Reply.class);
        return (0);
    }

    public boolean stopVideo(int id) {
        // The stream connection is closed before the camera is stopped.
        CmdCloseConnection_Request close_connection = new CmdCloseConnection_Request();
        close_connection.connId = id;
        ReplyBase replyb = sendJSONCommandAndreadJSONAnswer(close_connection, CmdCloseConnection_Reply.class);
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(new CmdCamStop_Request(), CmdCamStop_Reply.class);
        return (false);
    }

    public double getTemperature() {
        JMateSystemState mMN = getSystemState();
        // 0 stands in for the temperature when no system state is available.
        return (mMN != null) ? mMN.temperature : 0;

    }

    public double getVoltagePercent() {
        JMateSystemState mMN = getSystemState();
        // Same 0 fallback as getTemperature.
        return (mMN != null) ? mMN.voltagepercent : 0;
    }


    public JMateSystemState getSystemState() {
        CmdSystemState_Request request = new CmdSystemState_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdSystemState_Reply.class);
        return (null);
    }

    public int getMotorState() {
        int state = 0;
        // 0 when no work thread exists; otherwise the work thread's cached motor state, with no
        // command sent.
        if (null != _threadControlWork)
            state = _threadControlWork.getMotorState();
        return (state);
    }

    public CmdReadJMateOccupation_Reply getStationCoordinate() {
        CmdReadJMateOccupation_Request request = new CmdReadJMateOccupation_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdReadJMateOccupation_Reply.class);
        return (null);
    }

    public int getMarkType() {
        // The device is queried only while _markType is 0, and that query may itself set it to 1.
        // If the query gets no reply, code-mark detection is switched on and 0 is returned.
        if (_markType == 0 && !getCodeMarkDetectState()) {
            setCodeMarkDetection(true);
        }
        return _markType;
    }

    public boolean startJMCS() {
        CmdStartStopJMCalibrator_Request request = new CmdStartStopJMCalibrator_Request();
        // The same request class also stops the calibrator; doStart = true asks for a start.
        request.doStart = true;
        Object reply = sendJSONCommandAndreadJSONAnswer(request, CmdStartStopJMCalibrator_Reply.class);
        return (true);
    }

    public boolean setStation(double lat, double lon, double alt, double hi, double ht) {
        CmdWriteJMateOccupation_Request request = new CmdWriteJMateOccupation_Request();
        request.lat = lat;
        request.lon = lon;
        request.alt = alt;
        // HI and HT are passed through unchanged, next to the latitude, longitude and altitude.
        request.HI = hi;
        request.HT = ht;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdWriteJMateOccupation_Reply.class);
        return (false);
    }

    // Frame: type byte ('J' or 'B'), 24-bit little-endian payload length, payload.
    public byte[] formJSONCommand(CmdBase request, boolean json) {
        request.cmdId = ++_cmdId;
        String s = _gson2.toJson(request);
        // The length is the character count of the JSON text.
        int l = s.length();
        byte[] j = new byte[l + 4];
        j[0] = (byte) ((json) ? 'J' : 'B');
        // Low byte first: a 300-character payload (0x12C) gives bytes 0x2C, 0x01, 0x00. Lengths
        // above 16,777,215 lose their upper bits in the header.
        j[1] = (byte) (l >> 0);
        j[2] = (byte) (l >> 8);
        j[3] = (byte) (l >> 16);
        // The payload starts at offset 4, directly after the type byte and the three length bytes.
        System.arraycopy(s.getBytes(), 0, j, 4, s.length());
        return j;
    }

    public boolean move(int speed, int hor, int vert) {
        CmdRotateDeltaStart_Request request = new CmdRotateDeltaStart_Request();
        // Relative rotation given in angle seconds, sent with a fixed speed of 200000 in precise
        // mode.
        request.horAngleDeltaSeconds = hor;
        request.vertAngleDeltaSeconds = vert;
        request.speed = 200000;
        request.precise = true;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdRotateDeltaStart_Reply.class);
        return (false);
    }

    public boolean moveAbsolute(int speed, int hor, int vert) {
        CmdRotateAbsStart_Request request = new CmdRotateAbsStart_Request();
        // Absolute target angles in seconds; precise mode is off and no speed field is filled.
        request.horAnglePosSeconds = hor;
        request.vertAnglePosSeconds = vert;
        request.precise = false;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdRotateAbsStart_Reply.class);
        return (false);
    }

    public boolean moveLong(int hor, int vert) {
        // Relative rotation like move, but at a fixed speed of 30000 and without precise mode;
        // abortLongMove sends the matching abort.
        CmdRotateDeltaStart_Request request = new CmdRotateDeltaStart_Request();
        request.horAngleDeltaSeconds = hor;
        request.vertAngleDeltaSeconds = vert;
        request.precise = false;
        request.speed = 30000;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdRotateDeltaStart_Reply.class);
        return (false);
    }

    public boolean abortLongMove() {
        CmdRotateAbort_Request request = new CmdRotateAbort_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdRotateAbort_Reply.class);
        return (false);
    }

    public boolean focus() {
        CmdAutoFocusStart_Request request = new CmdAutoFocusStart_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdAutoFocusStart_Reply.class);
        return (false);
    }

    public boolean hand() {
        CmdFreeWheel_Request request = new CmdFreeWheel_Request();
        // Options value 0 is sent as given.
        request.options = 0;
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdFreeWheel_Reply.class);
        return (false);
    }

    public boolean abortJob() {
        CmdAbortJobManagerJobs_Request request = new CmdAbortJobManagerJobs_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdAbortJobManagerJobs_Reply.class);
        return (false);
    }

    public boolean closeAllPreviousConnections() {
        CmdCloseAllStreamConnections_Request request = new CmdCloseAllStreamConnections_Request();
        ReplyBase reply = sendJSONCommandAndreadJSONAnswer(request, CmdCloseAllStreamConnections_Reply.class);
        return (false);
    }

    public boolean laserSpotCalibration(ProgressListener progressListener, double dist, double illumination) {
        return (false);
    }

    public ReplyBase sendJSONCommandAndreadJSONAnswer(RequestBase request, Class<? extends ReplyBase> cls) {
        // Default timeout of 5000 ms for the wait below.
        return sendJSONCommandAndreadJSONAnswer(request, cls, 5000);
    }

    public ReplyBase sendJSONCommandAndreadJSONAnswer(RequestBase request, Class<? extends ReplyBase> cls, long timeout) {
        // Without a work thread nothing is framed and the command counter is left unchanged.
        if (null == _threadControlWork)
            return null;
        byte[] bytes = formJSONCommand(request, true);
        // Pairs the frame with the id just assigned by formJSONCommand; a null result means the
        // work thread did not accept the command.
        JMateCommandAndAnswer answer = _threadControlWork.sendCommandAndReceiverAnswer(bytes, _cmdId, timeout);
        if (null == answer)
            return null;
        // Waits up to timeout ms on the answer's own monitor; a notify on that object from another
        // thread ends the wait early. An interrupt is printed and processing continues.
        synchronized (answer) {
            try {
                answer.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // On an error flag, notify is sent to wake any other waiter on this answer, the command is
        // dropped from the work thread's list, and the exchange is logged before null is returned.
        if (answer.isError || answer._answer.getBytes() == null) {
            synchronized (answer) {
                answer.notify();
            }
            _threadControlWork.removeCommand(answer);
            Log.d("JMate", "sendJSONCommandAndreadJSONAnswer: command=" + answer._command + " cdmId=" + answer._cmdId + " answer=" + answer._answer);
            return null;
        }
        try {
            String json = answer._answer;
            ReplyBase res = null;
            // The type byte of the answer decides how it is parsed: 'B' runs the CBOR decoder on
            // the text's bytes and takes the first item, 'J' maps the JSON onto the requested
            // reply class.
            if (answer._header0 == 'B') {
                ByteArrayInputStream st = new ByteArrayInputStream(json.getBytes());
                List<DataItem> dataItems = new CborDecoder(st).decode();
                DataItem item = dataItems.get(0);
            } else if (answer._header0 == 'J') {
                res = _gson2.fromJson(json, cls);
            }
        } catch (Exception e) {
            Log.e("JMATE", "Error " + e.getLocalizedMessage());
        }
        return (null);
    }
}

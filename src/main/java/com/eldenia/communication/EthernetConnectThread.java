/*
 * Runs on its own thread to open a TCP connection to a receiver described by a ReceiverInfo,
 * optionally complete a text login over that connection, and report the outcome to a
 * DeviceConnectionListener. run creates the socket and stores its input and output streams in
 * shared fields. It then picks one of three login routines from the Login text. Each routine polls
 * the input stream, forwards the text received so far to the listener, answers prompts through
 * sendToServer, and returns null on success or an error string. On success the socket is handed to
 * the listener; otherwise run disconnects it and clears the field.
 */
package com.eldenia.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EthernetConnectThread extends Thread {

  protected final ReceiverInfo _device;
  protected final DeviceConnectionListener _listener;
  /**
   * Set only inside run, so it stays null until run starts; run sets it back to null after a
   * failed connect or login.
   */
  protected MySocketClient _socket;

  /**
   * Streams of _socket, filled in by run after connect; the login routines return "Error" and
   * sendToServer returns false while they are null.
   */
  protected InputStream  _in;
  protected OutputStream _out;

  public EthernetConnectThread(ReceiverInfo device, DeviceConnectionListener listener) {
    this._device = device;
    this._listener = listener;
    _socket = null;
    _in = null;
    _out = null;
  }

  /**
   * An IOException from disconnect is ignored; the socket field and streams are left as they are.
   */
  public void cancel() {
    try {
      _socket.disconnect();
    } catch (IOException e) {
    }
  }

  /**
   * Polls the stream until the server reports success, rejection or a disabled option, returning
   * null only for success; each prompt seen along the way is answered with the name or password.
   */
  public String login (String loginName, String password) {

    if (_socket == null) {
      return "Socket is not openned";
    }
    else {

      long currentTime =  System.currentTimeMillis();

      byte[] bytes = null;
      // Holds every byte received during this call, so prompts and status phrases are matched even
      // when a read splits them.
      StringBuffer sb = new StringBuffer();

      try {
        while (true) {

          if (_socket == null || !_socket.isConnected())
            return "Error";

          if (_in == null)
            return "Error";
          else {
            if (_in.available() > 0) {
              // Reads exactly as many bytes as available() reports at that moment, then decodes
              // that chunk as UTF-8.
              bytes = new byte[_in.available()];
              _in.read(bytes);
              sb.append(new String(bytes, "UTF-8"));
              if (_listener != null)
                _listener.connectionPrompt(sb.toString());
              // Each check sends only when the whole accumulated text ends with its prompt, so a
              // prompt is answered once, on the read that completes it; the echoed reply then
              // moves the text past it.
              this.mylogin(sb, loginName);
              this.mypass(sb, password);

              if (sb.toString().contains("Logged in on"))
                return null;
              else if (sb.toString().contains("Login incorrect"))
                return "Login incorrect";
              else if (sb.toString().contains("TCP option disabled"))
                return "TCP option disabled";

            }
            else {
              // Measured from the start of the call, not from the last data received, and only
              // checked when no data is waiting.
              if (System.currentTimeMillis() - currentTime >   8000 )    //8 seconds
                return "Error";
              // An interrupt during the 300 ms wait ends the login with "Error".
              try { TimeUnit.MILLISECONDS.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); return "Error"; }
            }

          }
        }

      } catch (IOException e) {
        e.printStackTrace();
        // The exception message becomes the error text that run passes to connectedLoginError.
        return e.getLocalizedMessage();
      }

    }
  }

  /**
   * The prompt must include its trailing space to match; the result of the send is not checked.
   */
  public final void mylogin(StringBuffer sb, String loginName) {

    if (sb.toString().endsWith("login: ")) {
      this.sendToServer(loginName.toString() + "\r\n");
    }
  }

  /**
   * Accepts both capitalisations of the password prompt, each with a trailing space.
   */
  public final void mypass (StringBuffer sb, String password) {

    if (sb.toString().endsWith("Password: ")) {
      this.sendToServer(password.toString() + "\r\n");
    }
    else if (sb.toString().endsWith("password: ")) {
      this.sendToServer(password.toString() + "\r\n");
    }
  }

  /**
   * Sends a single HTTP GET line asking for the hold channel, then runs a prompt loop on the same
   * stream, answering each login or password prompt with an empty line. It gives up 5 seconds
   * after the call when no data is waiting.
   */
  public final String netgearLogin(String holdChannel) {
    String allSentences;
    if (null == _socket) {
      return "Socket is closed";
    }
    // Fails early when _out is not yet set, since sendToServer then returns false.
    if (false == sendToServer("GET /rcv/hold-channel?name=" + holdChannel + " HTTP/1.1\r\n\r\n")) {
      return "Error send to server";
    }
    // sb holds only the text since the last answered prompt and is reset after each answer so the
    // same prompt is not answered twice; stringBufferLogin keeps the full transcript for the
    // listener.
    StringBuffer sb = new StringBuffer();
    StringBuffer stringBufferLogin = new StringBuffer();
    byte[] responseBuffer;
    long currentTime = System.currentTimeMillis();
    try {
      while (true) {
        if (_socket == null || !_socket.isConnected()) {
          return "Error";
        }
        if (_in == null) {
          return "Error";
        }
        if (_in.available() > 0) {
          responseBuffer = new byte[_in.available()];
          _in.read(responseBuffer);
          allSentences = new String(responseBuffer, "UTF-8");
          stringBufferLogin.append(allSentences);
          sb.append(allSentences);
          if (_listener != null) {
            _listener.connectionPrompt(stringBufferLogin.toString());
          }
          allSentences = sb.toString();
          // Unlike login, these prompts are matched without a trailing space.
          if (allSentences.endsWith("login:") || allSentences.endsWith("Password:")) {
            sendToServer("\r\n");
            sb = new StringBuffer();
          }
          if (allSentences.contains("Logged in on")) return null;
          if (allSentences.contains("Login incorrect")) return "Login incorrect";
        } else {
          if (System.currentTimeMillis() - currentTime > 5000) {
            return "Error";
          }
          try {
            TimeUnit.MILLISECONDS.sleep(300);
          } catch (InterruptedException e) {
            e.printStackTrace();
            return "Error";
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  /**
   * Answers a login prompt with the hold channel and a password prompt with an empty line,
   * checking the status phrases before the prompts. There is no wall-clock limit: it gives up
   * after 101 consecutive idle sleeps of 300 ms, about 30 seconds without data.
   */
  public final String nethubLogin(String holdChannel) {
    String allSentences;
    if (_socket == null) return "Socket error";
    StringBuffer sb = new StringBuffer();
    StringBuffer stringBufferLogin = new StringBuffer();
    int count = 0;
    try {
      while (true) {
        if (_socket == null || !_socket.isConnected()) {
          return "Error";
        }
        if (_in == null) {
          return "Error";
        }
        if (_in.available() > 0) {
          // the idle counter restarts whenever data arrives
          count = 0;
          byte[] responseBuffer = new byte[_in.available()];
          _in.read(responseBuffer);
          allSentences = new String(responseBuffer, "UTF-8");
          stringBufferLogin.append(allSentences);
          sb.append(allSentences);
          if (_listener != null) {
            _listener.connectionPrompt(stringBufferLogin.toString());
          }
          allSentences = sb.toString();
          // Checked first, so this rejection wins even when the same text also holds the success
          // phrase.
          if (allSentences.contains("This server accepts Javad Mobile Tools ONLY")) {
            return "This server accepts Javad Mobile Tools ONLY";
          }
          if (allSentences.contains("not connected.")) {
            return "Can't connect";
          }
          if (allSentences.contains("Logged in.")) {
            return null;
          }
          if (allSentences.contains("Login incorrect")) {
            return "Login incorrect";
          }
          // The password prompt is tested before the login prompt; the buffer is reset after
          // either answer.
          if (allSentences.endsWith("Password:")) {
            sendToServer("\r\n");
            sb = new StringBuffer();
          } else if (allSentences.endsWith("login:")) {
            sendToServer(holdChannel + "\r\n");
            sb = new StringBuffer();
          }
        } else {
          try {
            TimeUnit.MILLISECONDS.sleep(300);
            count += 1;
            if (count > 100) {
              return "Can't connect";
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
            return "Error";
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
  }

  @Override
  public void run() {

    // With no device nothing is opened and the listener is never called.
    if(_device == null)
      return;

    // Stays true unless the listener accepts the connection; every other path, including a null
    // listener, disconnects and drops the socket at the end.
    boolean isConnectedError = true;
    try {

      _socket = new MySocketClient();

      int port;
      try {
        // A missing or non-numeric port falls back to 8002, the same port the enumerator probes.
        port = Integer.parseInt(_device.NetworkPort);
      }
      catch (NumberFormatException  e) {
        port = 8002;
      }

      _socket.setConnectTimeout(5000);

      _socket.connect(_device.IPAddress, port);

      _in = _socket.getInputStream();
      _out = _socket.getOutputStream();

      int count = 0;
      // Waits at most 7 polls of 300 ms, about 2.1 s; if the socket is still not connected, the
      // login routines then return "Error".
      while (!_socket.isConnected()) {
        try { TimeUnit.MILLISECONDS.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
        if(count++ > 5)
          break;
      }

      String str = null;
      if (_device.Login != null || _device.Password != null) {
        // The prefix is found case-insensitively, and the text after it, in its original case,
        // becomes the hold channel; Login is then cleared on the shared device object.
        if (_device.Login.toLowerCase(Locale.US).indexOf("netgear:") != -1) {
          String holdChannel = _device.Login.substring(_device.Login.toLowerCase(Locale.US).indexOf("netgear:") + "netgear:".length());
          _device.Login = "";
          str = this.netgearLogin(holdChannel);
        }
        else if(_device.Login.toLowerCase(Locale.US).indexOf("nethub:") != -1) {
          String holdChannel = _device.Login.substring(_device.Login.toLowerCase(Locale.US).indexOf("nethub:") + "nethub:".length());
          _device.Login = "";
          str = this.nethubLogin(holdChannel);
        }
        else
          str = this.login(_device.Login, _device.Password);

      }
      if (_listener != null) {
        // A null or empty result means success; when neither Login nor Password is set, no login
        // runs and str stays null, so the connection counts as OK.
        if (str == null || str.length() == 0) {
          isConnectedError = false;
          _listener.connectedOK(_socket);

        }
        else
          _listener.connectedLoginError(_socket, str);
      }
    }
    catch (IOException e) {
      // Only connect and stream setup errors arrive here, because each login routine catches its
      // own IOException.
      e.printStackTrace();
      if(_listener != null)
        _listener.connectedError(e);
    }

    if(isConnectedError) {
      if(_socket != null) {
        try {
          if(_socket.isConnected())
            _socket.disconnect();
          _socket = null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns false when _out is not ready or the write fails, and flushes so each answer leaves at
   * once; the text is encoded with the platform default charset.
   */
  public final boolean sendToServer(String line) {

    if (_out == null)
      return false;
    try {
      _out.write(line.getBytes());
      _out.flush();
      return true;

    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}

/*
 * Registers GNSS receivers with a PelteTro server through its generated REST client and keeps the
 * issued tokens in a local device database. A QR string passed to registerDeviceInPelteTro yields
 * a PelteTroDevice record holding the base URL, tenant id and tokens. Later calls look that record
 * up, build an ApiClient with its bearer token, and then either fetch base or rover configuration
 * scripts or log out. On HTTP 401, readBaseConfiguration and readRoverConfiguration refresh the
 * access token, save it and retry once, guarded by the shared _isRepeat flag. Most methods return
 * "" on success and an error message otherwise.
 */
package com.eldenia.peltetro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.Internationalization;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.api.DeviceTokenAuthApi;
import peltetro.client.api.GreisScriptBuilderApi;
import peltetro.client.api.NtripPersonalMountpointsApi;
import peltetro.client.model.AntennaInputMode;
import peltetro.client.model.AuthAgent;
import peltetro.client.model.AuthDeviceInput;
import peltetro.client.model.AuthReceiverModel;
import peltetro.client.model.AuthResult;
import peltetro.client.model.AuthUserInput;
import peltetro.client.model.ConfigurationScriptQuery;
import peltetro.client.model.Coordinates;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceInput;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceOutput;
import peltetro.client.model.GetConfigurationScriptFormattedInput;
import peltetro.client.model.GetConfigurationScriptFormattedOutput;
import peltetro.client.model.ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto;
import peltetro.client.model.NtripPersonalMountpointNtripMessageGroupDto;
import peltetro.client.model.NtripRoverConfigurationDto;
import peltetro.client.model.RefreshTokenModel;

// contain functionality for PelteTro registration and unregistration
public class PelteTroRegistrator {
  // set while a call repeats after a token refresh: a new token refused again ends the call
  public boolean _isRepeat = false;

  // find registered receiver
  public PelteTroDevice[] findDeviceRegistedInPelteTro(String id) {
    // The array can hold several registrations for the same hardware Id. Each database access in
    // this class is paired with freeInstance after use.
    PelteTroDevice stationDevice[] = PelteTroDeviceDataBase.getInstance().findDeviceRegisted(id);
    PelteTroDeviceDataBase.freeInstance();
    return stationDevice;
  }

  // get list of messages supported by PelteTro
  public String getBaseMessageGroups(PelteTroDevice stationDevice, List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups) {
    try {
      ApiClient apiClient = new ApiClient();
      apiClient.setBasePath(stationDevice.baseURL);
      apiClient.addDefaultHeader("Authorization", "Bearer " + stationDevice.accessToken);
      apiClient.addDefaultHeader("Abp.TenantId", "" + stationDevice.tenateID);
      apiClient.addDefaultHeader(".AspNetCore.Culture", Locale.getDefault().getLanguage());
      apiClient.addDefaultHeader("X-PelteTro-Client", stationDevice.Model+"_"+stationDevice.SN+"_"+stationDevice.Idd);
      apiClient.addDefaultHeader("User-Agent", "JMT_"+getVersionInfo());
      NtripPersonalMountpointsApi apiClient2 = new NtripPersonalMountpointsApi(apiClient);

      ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto res1 = apiClient2.apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPost();
      // Results reach the caller only through its list. The String return is kept for errors, with
      // "" meaning success.
      if(messageGroups != null)
          messageGroups.addAll(res1.getItems());

    } catch (ApiException e) {
      e.printStackTrace();
      // The message may be null. getMessageGroudpId still ends with 0 in that case, because its
      // list stays empty.
      return e.getLocalizedMessage();             // return error as string message
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();             // return error as string message
    }
    return "";
  }

  // return message group ID for std. version and message format
  public int getMessageGroudpId(PelteTroDevice stationDevice, String version, String format) {
    // Returns 0 both on a request error and when no group matches, so 0 is the not-found value for
    // callers.
    List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups = new ArrayList<>();
    String res = getBaseMessageGroups(stationDevice, messageGroups);
    if (res != null && res.length() > 0)
      return 0;

    for (int i = 0; i < messageGroups.size(); i++) {
      NtripPersonalMountpointNtripMessageGroupDto group = messageGroups.get(i);
      // The first pass matches on format: FormatDetails "ab(cd)" becomes "ab:cd". An exact format
      // match always wins over any name match in the second pass.
      String fmt = group.getFormatDetails().replace("(", ":").replace(")", "").trim();
      if (fmt.equals(format))
        return group.getId();
    }
    for (int i = 0; i < messageGroups.size(); i++) {
      NtripPersonalMountpointNtripMessageGroupDto group = messageGroups.get(i);
      // Fallback pass: the first group, in server order, whose name contains version as a
      // substring.
      if (group.getName().indexOf(version) != -1)
        return group.getId();
    }
    return 0;
  }

  // return package version and date
  public String getVersionInfo() {
    String verInfo = "";
    try {
      // Returns "unknown" when there is no active context. Any other failure, such as a missing
      // classes.dex entry, is caught and leaves "".
      Context contextTemp = JavadActivity.getActiveContext();
      if (contextTemp == null)
        return "unknown";
      PackageManager manager = contextTemp.getPackageManager();
      PackageInfo info = manager.getPackageInfo(contextTemp.getPackageName(), 0);
      ApplicationInfo apInfo = manager.getApplicationInfo(contextTemp.getPackageName(), 0);

      ZipFile zf = new ZipFile(apInfo.sourceDir);
      ZipEntry ze = zf.getEntry("classes.dex");
      // The build date is the modification time of classes.dex inside the installed APK, formatted
      // as short date and time in the default locale.
      long time = ze.getTime();
      zf.close();
      String buildDate = DateFormat.getDateTimeInstance(
              DateFormat.SHORT,
              DateFormat.SHORT)
              .format(new java.util.Date(time));

      verInfo = info.versionName+" "+buildDate;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return verInfo;
  }

  // login user in peltetro
  public String loginUserInPelteTro(String userName, String password, String tenantName, String baseURL, PELTETROAccount account, Internationalization translator) {
    ApiClient apiClient = new ApiClient();
    apiClient.setBasePath(baseURL);
    // Login sends the tenant name in the tenant header and no bearer token, while device calls
    // send the numeric tenant id.
    apiClient.addDefaultHeader("Abp.TenantId", tenantName);

    AuthUserInput input = new AuthUserInput();
    input.setUserNameOrEmailAddress(userName);
    input.setPassword(password);

    DeviceTokenAuthApi apiClient2 = new DeviceTokenAuthApi(apiClient);
    try {
      AuthResult res = apiClient2.apiOpenV1DevicetokenauthAuthenticatePost(input);

      // Results are written into the caller's account. If the one-time password request fails, the
      // tokens are already stored there even though the error text is returned.
      account.accessToken = res.getAccessToken();
      account.refreshToken = res.getRefreshToken();
      account.tenantName = res.getTenantName();

      account.C = apiClient2.apiOpenV1DevicetokenauthGetonetimepasswordPost().getToken();
    } catch (ApiException e) {
      e.printStackTrace();
      // Only ApiException is caught here, so other runtime exceptions reach the caller.
      return e.getLocalizedMessage();               // current part of code return error localized message
    }
    return "";                                      // will contain error string. Empty mean success
  }

  // create mount point
  public String readBaseConfiguration(PelteTroDevice stationDevice,
                                      RTKBaseParameters rtkParams,
                                      int messageGroupID,
                                      RCVBaseSettingsPELTETRO baseSettings,
                                      List<String> resScript) {
    ApiClient apiClient = new ApiClient();
    try {
      apiClient.setBasePath(stationDevice.baseURL);
      apiClient.addDefaultHeader("Authorization", "Bearer " + stationDevice.accessToken);
      apiClient.addDefaultHeader("Abp.TenantId", "" + stationDevice.tenateID);
      apiClient.addDefaultHeader(".AspNetCore.Culture", Locale.getDefault().getLanguage());
      apiClient.addDefaultHeader("X-PelteTro-Client", stationDevice.Model+"_"+stationDevice.SN+"_"+stationDevice.Idd);
      apiClient.addDefaultHeader("User-Agent", "JMT_"+getVersionInfo());

      // 1. create personal mount point
      NtripPersonalMountpointsApi apiClient2 = new NtripPersonalMountpointsApi(apiClient);

      // The APC and ARP positions from rtkParams are sent as two separate coordinate sets.
      Coordinates apc = new Coordinates();
      apc.setLat(rtkParams.latitude_apc);
      apc.setLon(rtkParams.longitude_apc);
      apc.setAlt(rtkParams.altitude_apc);

      Coordinates arp = new Coordinates();
      arp.setLat(rtkParams.latitude_arp);
      arp.setLon(rtkParams.longitude_arp);
      arp.setAlt(rtkParams.altitude_arp);

      CreateNtripPersonalMountpointForReceiverDeviceInput ntripInput = new CreateNtripPersonalMountpointForReceiverDeviceInput();
      ntripInput.setApc(apc);
      ntripInput.setArp(arp);
      ntripInput.setNtripMessageGroupId(messageGroupID);
      ntripInput.setAntennaModel(rtkParams.antennaID);
      // An antenna counts as external unless its id contains one of the listed names. For example,
      // "TRIUMPH_2 NONE" is internal, "ABC123" is external, and a null id is internal.
      boolean isExternalAntenna =
              (rtkParams.antennaID != null &&
                      (rtkParams.antennaID.indexOf("TRIUMPH-1") == -1) && (rtkParams.antennaID.indexOf("TRIUMPH_2") == -1) &&
                      (rtkParams.antennaID.indexOf("TRIUMPH_3") == -1) && (rtkParams.antennaID.indexOf("JAVGISMORE") == -1) &&
                      (rtkParams.antennaID.indexOf("JAVTRIUMPH_LSA") == -1) && (rtkParams.antennaID.indexOf("JAVTRIUMPH_VS") == -1));
      ntripInput.setAntennaInput(isExternalAntenna ? AntennaInputMode.External : AntennaInputMode.Internal);

      ntripInput.setIsSendEcefOnClientConnect(true);

      // This is a get-or-create call, so the server may return an existing private mount point for
      // this receiver. Its id feeds both the script request and the nethub settings.
      CreateNtripPersonalMountpointForReceiverDeviceOutput res2 = apiClient2.apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePost(ntripInput);

      // 2. get configuration script for base
      GreisScriptBuilderApi apiClient3 = new GreisScriptBuilderApi(apiClient);

      GetConfigurationScriptFormattedInput inputBase = new GetConfigurationScriptFormattedInput();
      ConfigurationScriptQuery queryBase = new ConfigurationScriptQuery(4);
      inputBase.setQuery(queryBase);
      // Stays -1 when no mount point comes back, and that -1 is then written into the stid command
      // and into _peltetro_mount_point_id.
      int mountPointID = -1;
      if (res2.getMountpoint() != null) {
        mountPointID = res2.getMountpoint().getId();
        inputBase.setMountpointId(mountPointID);
      }

      GetConfigurationScriptFormattedOutput res3 = apiClient3.apiOpenV1GreisscriptbuilderGetformattedscriptPost(inputBase);
      List<String> sc = res3.getNtripBaseScript();

      // output commands for base configuration
      if (resScript == null)
        resScript = new ArrayList<>();
      // Server script lines come first, then the station id command. For example, mount point 17
      // adds %MNTPNTID%set,/par/rtcm3/base/stid,17.
      for (String s : sc)
        resScript.add(s);
      String newMpntId = "%MNTPNTID%set,/par/rtcm3/base/stid," + mountPointID;
      resScript.add(newMpntId);

      String messageSet = res3.getNtripBase().getRcvUsername();
      String nethubServerIP = res3.getNtripBase().getRcvIp4();
      int port = res3.getNtripBase().getRcvPort();
      String login = res3.getNtripBase().getRcvUsername();
      String passw = res3.getNtripBase().getRcvPassword();

      // The base is switched to send through the server: nethub is turned on and both TCP outputs
      // are turned off.
      baseSettings._tcp_on = false;
      baseSettings._nethub_on = true;
      baseSettings._tcpo_on = false;

      // A fresh RCVSettingsPELTETRO replaces the one built by the base settings constructor. As a
      // result, _raw and _rover_corrections_type return to that class's defaults (true and rtcm3)
      // instead of false and empty.
      baseSettings._nethub = new RCVSettingsPELTETRO();
      baseSettings._nethub._address = nethubServerIP;
      baseSettings._nethub._port = port;
      baseSettings._nethub._login = login;
      baseSettings._nethub._password = passw;
      baseSettings._nethub._peltetro_mount_point_id = mountPointID;

    } catch (ApiException e) {
      // On 401 the token is refreshed, persisted, and the whole method runs once more. Setting
      // _isRepeat makes a second 401 fall through to the error return, and the finally block
      // resets it so later calls can retry again.
      if (e.getCode() == 401 && !_isRepeat) {
        String newAccessToken = refreshToken(apiClient, stationDevice);
        // When the refresh fails, null leads on to returning this 401 error.
        if (newAccessToken != null) {
          stationDevice.accessToken = newAccessToken;
          saveUpdatedDeviceInDataBase(stationDevice);

          // The caller's list is emptied before the retry, which also drops anything it held
          // before the call.
          if (resScript != null)
            resScript.clear();
          _isRepeat = true;
          try {
            return readBaseConfiguration(stationDevice, rtkParams, messageGroupID, baseSettings, resScript);      // repeat
          } finally {
            _isRepeat = false;
          }
        }
      }

      e.printStackTrace();
      e.getLocalizedMessage();
      e.printStackTrace();
      return e.getLocalizedMessage();
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();             // return error as string message
    }
    return "";                                      // will contain error string. Empty mean success
  }

  public String readRoverConfiguration(PelteTroDevice stationDevice,
                                       int mountPointId,
                                       List<String> commands) {
    ApiClient apiClient = new ApiClient();
    try {
      apiClient.setBasePath(stationDevice.baseURL);
      apiClient.addDefaultHeader("Authorization", "Bearer " + stationDevice.accessToken);
      apiClient.addDefaultHeader("Abp.TenantId", stationDevice.tenateID);
      apiClient.addDefaultHeader(".AspNetCore.Culture", Locale.getDefault().getLanguage());
      apiClient.addDefaultHeader("X-PelteTro-Client", stationDevice.Model+"_"+stationDevice.SN+"_"+stationDevice.Idd);
      apiClient.addDefaultHeader("User-Agent", "JMT_"+getVersionInfo());

      GreisScriptBuilderApi apiClient3 = new GreisScriptBuilderApi(apiClient);

      GetConfigurationScriptFormattedInput inputRover = new GetConfigurationScriptFormattedInput();
      // The mount point id comes from the caller, not from a lookup here. A null script list adds
      // nothing and still counts as success.
      ConfigurationScriptQuery queryRover = new ConfigurationScriptQuery(8);
      inputRover.setQuery(queryRover);

      inputRover.setMountpointId(mountPointId);

      GetConfigurationScriptFormattedOutput res = apiClient3.apiOpenV1GreisscriptbuilderGetformattedscriptPost(inputRover);

      NtripRoverConfigurationDto ip = res.getNtripRover();
      String rcvIp = ip.getIp4();
      String host = ip.getHost();
      String userName = ip.getUsername();
      String password = ip.getPassword();
      String mountpoint = ip.getMountpoint();
      List<String> scriptListForApply = res.getNtripRoverScript();
      if (commands == null)
        commands = new ArrayList<>();
      if (scriptListForApply != null) {
        for (String s : scriptListForApply)
          commands.add(s);
      }
    } catch (ApiException e) {
      // Uses the same single-retry scheme as the base read. No clearing is needed, because the 401
      // comes from the request before any line is appended.
      if (e.getCode() == 401 && !_isRepeat) {
        String newAccessToken = refreshToken(apiClient, stationDevice);
        if (newAccessToken != null) {
          stationDevice.accessToken = newAccessToken;
          saveUpdatedDeviceInDataBase(stationDevice);
          _isRepeat = true;
          try {
            return readRoverConfiguration(stationDevice, mountPointId, commands);     // repeat
          } finally {
            _isRepeat = false;
          }
        }
      }

      e.printStackTrace();
      return e.getLocalizedMessage();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
    return "";
  }

  // refreshToken
  public String refreshToken(ApiClient apiClient, PelteTroDevice stationDevice) {
    try {
      // Reuses the caller's client and passes null for the Authorization and tenant headers. The
      // refresh relies on the stored refresh token, which is sent both as an argument and in the
      // body.
      apiClient.setBasePath(stationDevice.baseURL);
      apiClient.addDefaultHeader("Authorization", null);
      apiClient.addDefaultHeader("Abp.TenantId", null);
      apiClient.addDefaultHeader(".AspNetCore.Culture", Locale.getDefault().getLanguage());
      apiClient.addDefaultHeader("X-PelteTro-Client", stationDevice.Model+"_"+stationDevice.SN+"_"+stationDevice.Idd);
      apiClient.addDefaultHeader("User-Agent", "JMT_"+getVersionInfo());

      // check token
      DeviceTokenAuthApi apiClient4 = new DeviceTokenAuthApi(apiClient);

      RefreshTokenModel refreshTokenModel = new RefreshTokenModel();

      refreshTokenModel.setRefreshToken(stationDevice.refreshToken);

      // Only the access token is returned. The stored refresh token in stationDevice is not
      // replaced, so later refreshes keep using it.
      return apiClient4.apiOpenV1DevicetokenauthRefreshtokenPost(stationDevice.refreshToken, refreshTokenModel).getAccessToken();    // new access token
    } catch (ApiException e) {
      e.printStackTrace();
      e.getLocalizedMessage();
      // null signals failure to both callers, which then return the original 401 message.
      return null;
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      e.getLocalizedMessage();
      return null;
    }
  }

  // register device in PelteTro
  public String registerDeviceInPelteTro(String JSon, ReceiverInfo receiverInfo, Internationalization translator) {
    // input string is ';'-separated:
    // 1 - protocol suffix ("" or "s"), gives "http" or "https"
    // 2 - host name
    // 3 - port (may be empty)
    // 4 - path
    // 5 - deviceID
    String resError = "";
    String[] tokens = JSon.split("\\;");
    if(tokens.length < 5)     // incorrect JSon
      return translator.__("Incorrect JSon in QR code");
    String deviciceID = tokens[4];
    String baseURL = "http" + tokens[0] + "://" + tokens[1];
    String port = tokens[2];
    if (port != null && port.length() > 0)
      baseURL += ":" + tokens[2];
    baseURL += "/" + tokens[3];

    ApiClient apiClient = new ApiClient();
    apiClient.setBasePath(baseURL);

    AuthDeviceInput receiverInput = new AuthDeviceInput();

    // The scanned device id is sent as C, together with this receiver's hardware id, serial and
    // model. The server answers with the tenant and tokens.
    receiverInput.setC(deviciceID);

    AuthReceiverModel receiver = new AuthReceiverModel();
    String M = receiverInfo.Model;
    String I = receiverInfo.Id;
    String S = receiverInfo.SN;
    receiver.setHardwareId(I);
    receiver.setSerial(S);
    receiver.setModel(M);
    receiver.setAgent(AuthAgent.JMT);

    receiverInput.setReceiver(receiver);

    DeviceTokenAuthApi apiClient2 = new DeviceTokenAuthApi(apiClient);
    try {
      AuthResult res = apiClient2.apiOpenV1DevicetokenauthConnectdevicePost(receiverInput);

      int tenantID = res.getTenantId();
      String accessToken = res.getAccessToken();
      String refreshToken = res.getRefreshToken();

      // add reciever in DB of registered receivers
      PelteTroDevice dbItem = new PelteTroDevice();
      dbItem.Idd = I;
      dbItem.SN = S;
      dbItem.Model = M;
      dbItem.tenateID = "" + tenantID;
      dbItem.accessToken = accessToken;
      dbItem.refreshToken = refreshToken;
      dbItem.baseURL = baseURL;
      dbItem.C = deviciceID;
      // Reached only on success. freeInstance below runs on every path.
      PelteTroDeviceDataBase.getInstance().addDeviceRegistration(dbItem);
    } catch (ApiException e) {
      e.printStackTrace();
      resError = e.getLocalizedMessage();               // current part of code return error localized message
    } catch (AbstractMethodError e) {
      e.printStackTrace();
      resError = e.getLocalizedMessage();
    } catch (Exception e) {
      e.printStackTrace();
      resError = e.getLocalizedMessage();
    }
    PelteTroDeviceDataBase.freeInstance();
    return resError;
  }

  /**
   * Persists a record after its access token has changed and returns the database's update result.
   */
  public boolean saveUpdatedDeviceInDataBase(PelteTroDevice device) {
    boolean res = PelteTroDeviceDataBase.getInstance().updateDeviceRegistration(device);
    PelteTroDeviceDataBase.freeInstance();
    return res;
  }

  // start QrCode reading
  public void startQRCodeReadingForRegistration(Activity activity) {
    // ZXing's IntentIntegrator starts a scan. The result is delivered to the activity's
    // onActivityResult, not returned here.
    IntentIntegrator integrator = new IntentIntegrator(activity);
    integrator.initiateScan();
  }

  public String unRegisterDeviceInPelteTro(Context contextTemp,
                                        ReceiverInfo receiverInfo,
                                        Internationalization translator) {
    // find device in list
    PelteTroDeviceDataBase db = PelteTroDeviceDataBase.getInstance();
    PelteTroDevice stationDevice[] = db.findDeviceRegisted(receiverInfo.Id);
    // Every stored registration for this hardware id is logged out, and error texts are joined
    // with newlines. All local records for the id are then removed, even when some logouts failed.
    if (stationDevice != null && stationDevice.length != 0) {
      String resError = "";
      // unregister all instances registered for current receiver Id
      for (PelteTroDevice stationDeviceItem : stationDevice) {
        String resErrorTemp = unRegisterDeviceInPelteTro(stationDeviceItem, receiverInfo);
        if (resErrorTemp != null) {
          if (resError.length() > 0)
            resError += "\n";
          resError += resErrorTemp;
        }
      }
      db.removeDeviceRegistration(receiverInfo.Id);
      PelteTroDeviceDataBase.freeInstance();
      return resError;
    }
    // With no record, nothing changes on the server or locally.
    return translator.__("Device is not registered in PelteTro");
  }

  public String unRegisterDeviceInPelteTro(PelteTroDevice stationDevice, ReceiverInfo receiverInfo) {
    // Logout uses the stored bearer token and tenant. It returns "" on success, otherwise the
    // error message.
    ApiClient apiClient = new ApiClient();
    apiClient.setBasePath(stationDevice.baseURL);
    apiClient.addDefaultHeader("Authorization", "Bearer " + stationDevice.accessToken);
    apiClient.addDefaultHeader("Abp.TenantId", stationDevice.tenateID);
    apiClient.addDefaultHeader(".AspNetCore.Culture", Locale.getDefault().getLanguage());
    apiClient.addDefaultHeader("X-PelteTro-Client", stationDevice.Model+"_"+stationDevice.SN+"_"+stationDevice.Idd);
    apiClient.addDefaultHeader("User-Agent", "JMT_"+getVersionInfo());

    AuthDeviceInput receiverInput = new AuthDeviceInput();

    receiverInput.setC(stationDevice.C);

    AuthReceiverModel receiver = new AuthReceiverModel();
    receiver.setHardwareId(receiverInfo.Id);
    receiver.setSerial(receiverInfo.SN);
    receiver.setModel(receiverInfo.Model);
    receiver.setAgent(AuthAgent.JMT);

    receiverInput.setReceiver(receiver);

    DeviceTokenAuthApi apiClient2 = new DeviceTokenAuthApi(apiClient);
    try {
      apiClient2.apiOpenV1DevicetokenauthLogoutPost();

    } catch (ApiException e) {
      e.printStackTrace();
      return e.getLocalizedMessage();               // current part of code return error localized message
    } catch (AbstractMethodError e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    } catch (Exception e) {
      e.printStackTrace();
      return e.getLocalizedMessage();
    }
    return "";                                      // will contain error string. Empty mean success
  }
}

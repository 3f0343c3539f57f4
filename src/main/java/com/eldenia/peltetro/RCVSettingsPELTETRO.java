package com.eldenia.peltetro;

// contains some settings of RCV for PELTETRO app
public class RCVSettingsPELTETRO {
  public String _address = "";
  public int _port = 8011;        // default port
  public String _login = "";
  public String _password = "";
  public boolean _raw = true;
  public String _rover_corrections_type = "rtcm3";
  public String _peltetro_message_set = "";
  public int _peltetro_mount_point_id = -1;

  public RCVSettingsPELTETRO() {
  }
}

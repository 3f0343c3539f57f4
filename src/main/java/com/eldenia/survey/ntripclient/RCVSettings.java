package com.eldenia.survey.ntripclient;

import com.eldenia.peltetro.RCVSettingsPELTETRO;

/**
 * Settings of an RCV (or NetHub) client link. The fields and their defaults are those of
 * RCVSettingsPELTETRO.
 */
public class RCVSettings extends RCVSettingsPELTETRO {
}

/*
 * Holds one radio modem's configuration as mutable public fields: hardware description strings,
 * the antenna-control mode, a settings object per air protocol, repeater settings, power,
 * frequencies, call sign and the active protocol name. The constructor fills every nested settings
 * object with defaults, so none of them starts null. makeForBase and makeForRover switch the
 * protocol string between its transmit and receive forms. The two antenna-control methods convert
 * the enum to and from the lowercase text used for claim_antenna.
 */
package com.eldenia.communication;

public class UHFModemParameters
{
    // информация об аппаратуре
    public class Info
    {
        public String model;
        public String id;
        public String sn;
        public String hw;
        public String fw;
        public String bl;
        public String fccid;
        public String ic;
        public String fullinfo;

        /**
         * Every field starts as an empty string rather than null, so callers can compare or
         * concatenate them before any hardware data has been filled in.
         */
        public Info()
        {
            this.model = "";
            this.id = "";
            this.sn = "";
            this.hw = "";
            this.fw = "";
            this.bl = "";
            this.fccid = "";
            this.ic = "";
            this.fullinfo = "";
        }
    }
    /**
     * Replaced as a whole by clearInfo; code that keeps a reference to an older Info still sees
     * the old values.
     */
    public Info info;

    // что управляет антенной (по умолчанию не знаем)
    public enum AntennaControl
    {
        NO,       // антенной управлять не надо
        IGNORE,   // claim_antenna IGNORE
        AUTO,     // claim_antenna AUTO
        MANUAL    // claim_antenna MANUAL
    }

    /**
     * Starts as NO in the constructor; getAntennaControlString maps NO to an empty string.
     */
    public AntennaControl antenna_control;

    // параметры для симплекса
    public class SimplexParameters
    {
        /**
         * Like the other per-protocol classes here, this is a non-static inner class, so an
         * instance needs an enclosing UHFModemParameters; the constructor creates one per protocol
         * and sets these fields.
         */
        public String   modulation;
        public int      channelSpacing;
        public boolean  fec;
        public boolean  scrambling;
    }
    public SimplexParameters simplex_parameters;

    // параметры для "трансаранта"
    public class TransparentParameters
    {
        public String   modulation;
        public int      channelSpacing;
        public boolean  fec;
        public boolean  scrambling;
    }
    public TransparentParameters transparent_parameters;

    // параметры для SATEL
    public class SatelParameters
    {
        public String   modulation;
        public int      channelSpacing;
        public boolean  fec;
        /**
         * The constructor does not set this flag, so it keeps Java's default of false.
         */
        public boolean  clockcorrection;
        public String   compatibility;
    }
    public SatelParameters satel_parameters;

    // параметры для Trimtalk450S
    public class Trimtalk450SParameters
    {
        public String   modulation;
        public int      channelSpacing;
        public boolean  fec;
        public boolean  scrambling;
    }
    public Trimtalk450SParameters trimtalk450S_parameters;

    // параметры для Trimtalk450SHW
    public class Trimtalk450SHWParameters
    {
        public String   modulation;
        public int      channelSpacing;
    }
    public Trimtalk450SHWParameters trimtalk450SHW_parameters;

    // параметры для TrimmarkII
    public class TrimmarkIIParameters
    {
        public String   modulation;
        public int      channelSpacing;
    }
    public TrimmarkIIParameters trimmarkII_parameters;

    // параметры для Trimmark3
    public class Trimmark3Parameters
    {
        public String   modulation;
        public int      channelSpacing;
    }
    public Trimmark3Parameters trimmark3_parameters;

    // параметры для репитера
    public class RepeaterParameters
    {
        /**
         * Stays false after construction and after clear(); nothing in this class sets it to true.
         */
        public boolean  isSet;              // что настройки для репитера заданы
        public int      baseRtnNum;         // номер RTN
        public String   roverSource;        // источник данных для ровера
        public String   repeaterSource;     // источник данных для репитера
        public RepeaterParameters()
        {
            clear(); // задаем дефолтные значения
        }

        /**
         * Restores the defaults: not set, RTN number 0, rover source "auto", repeater source "a".
         * The constructor calls it, so a fresh object already has these values.
         */
        public void clear()
        {
            isSet = false;
            baseRtnNum = 0;
            roverSource = "auto";
            repeaterSource = "a";
        }

    }
    public RepeaterParameters repeater_parameters;

    // текущее значение мощности на выходе модема
    public int power;

    // текущая частота
    public int frequency;

    public String call_sign;

    // текущая частота передачи
    public int txfrequency;

    public String protocol;

    public UHFModemParameters ()
    {
        // параметры для симплекса
        this.simplex_parameters = new SimplexParameters();
        this.simplex_parameters.modulation = "dqpsk";
        this.simplex_parameters.channelSpacing = 12500;
        this.simplex_parameters.fec = true;
        this.simplex_parameters.scrambling = true;
        // параметры для трансаранта
        this.transparent_parameters  = new TransparentParameters();
        this.transparent_parameters.modulation = "gmsk";
        this.transparent_parameters.channelSpacing = 25000;
        this.transparent_parameters.fec = true;
        this.transparent_parameters.scrambling = true;
        // параметры для SATELa
        this.satel_parameters  = new SatelParameters();
        this.satel_parameters.modulation  = "4fsk";
        this.satel_parameters.channelSpacing  = 25000;
        this.satel_parameters.fec  = true;
        this.satel_parameters.compatibility  = "3as";
        // параметры для TT450S
        this.trimtalk450S_parameters = new Trimtalk450SParameters();
        this.trimtalk450S_parameters.modulation = "gmsk";
        this.trimtalk450S_parameters.channelSpacing = 25000;
        this.trimtalk450S_parameters.fec = true;
        this.trimtalk450S_parameters.scrambling = true;
        // параметры для TT450SHW
        this.trimtalk450SHW_parameters = new Trimtalk450SHWParameters();
        this.trimtalk450SHW_parameters.modulation = "gmsk";
        this.trimtalk450SHW_parameters.channelSpacing = 25000;
        // параметры для TrimmarkII
        this.trimmarkII_parameters = new TrimmarkIIParameters();
        this.trimmarkII_parameters.modulation = "gmsk";
        this.trimmarkII_parameters.channelSpacing = 25000;
        // параметры для Trimmark3
        this.trimmark3_parameters = new Trimmark3Parameters();
        this.trimmark3_parameters.modulation = "gmsk";
        this.trimmark3_parameters.channelSpacing = 25000;
        // параметры для репитора
        this.repeater_parameters = new RepeaterParameters();
        // These three assignments repeat the values clear() has just set in the RepeaterParameters
        // constructor, so they change nothing unless clear() changes.
        this.repeater_parameters.baseRtnNum = 0;
        this.repeater_parameters.roverSource = "auto";
        this.repeater_parameters.repeaterSource = "a";

        // пока ничего не знаем
        this.protocol = "simtx";
        this.power = 30;
        this.frequency = 440000000;
        this.txfrequency = 440000000;
        this.call_sign = "";

        this.antenna_control = AntennaControl.NO;

        // Builds the Info object last, so info is never null after construction.
        this.clearInfo();
    }

    public void clearInfo()
    {
        info = new Info();
    }

    // возвращает строку для параметра claim_antenna
    public String getAntennaControlString ()
    {
        // Starts empty so that NO, reached through the default branch, returns "";
        // setAntennaControlString("") maps back to NO, so each enum value round-trips.
        String result = "";

        switch (this.antenna_control)
        {
        case AUTO:
            result = "auto";
            break;
        case IGNORE:
            result = "ignore";
            break;
        case MANUAL:
            result = "manual";
            break;
        default:
            break;
        }

        return result;
    }

    // поменять дефолтные настройки девайса для работы базой
    public void makeForBase ()
    {
        // The checks run in turn, but a rewritten name ends in "tx" and matches none of the later
        // receive names, so at most one rewrite happens. A protocol already in transmit form or
        // absent from this list is left unchanged. For example, "tmorx" becomes "tmotx", while
        // "simtx" stays as it is.
        if (this.protocol.equals("simrx"))    this.protocol = "simtx";
        if (this.protocol.equals("tmorx"))    this.protocol = "tmotx";
        if (this.protocol.equals("stlrx"))    this.protocol = "stltx";
        if (this.protocol.equals("trmrx"))    this.protocol = "trmtx";
        if (this.protocol.equals("tt450srx"))    this.protocol = "tt450stx";
        if (this.protocol.equals("tt450shwrx"))    this.protocol = "tt450shwtx";
        if (this.protocol.equals("trmm2rx"))    this.protocol = "trmm2tx";
        if (this.protocol.equals("trmm3rx"))    this.protocol = "trmm3tx";
    }

    // поменять дефолтные настройки девайса для работы ровером
    public void makeForRover ()
    {
        // Mirror of makeForBase: each transmit name maps to its receive form, and at most one
        // rewrite happens. Receive names and unknown names are left as they are, so "trmm3tx"
        // becomes "trmm3rx" but "trmm3rx" is untouched.
        if (this.protocol.equals("simtx"))    this.protocol = "simrx";
        if (this.protocol.equals("tmotx"))    this.protocol = "tmorx";
        if (this.protocol.equals("stltx"))    this.protocol = "stlrx";
        if (this.protocol.equals("trmtx"))    this.protocol = "trmrx";
        if (this.protocol.equals("tt450stx"))    this.protocol = "tt450srx";
        if (this.protocol.equals("tt450shwtx"))    this.protocol = "tt450shwrx";
        if (this.protocol.equals("trmm2tx"))    this.protocol = "trmm2rx";
        if (this.protocol.equals("trmm3tx"))    this.protocol = "trmm3rx";
    }

    public void setAntennaControlString(String value)
    {
        // Resets to NO first, so null, empty or unrecognised text all leave the mode at NO.
        this.antenna_control = AntennaControl.NO;

        if (value == null)      return;
        if (value.length() <= 0) return;

        if (value.equals("ignore"))
            this.antenna_control = AntennaControl.IGNORE;
        else
            if (value.equals("auto"))
                this.antenna_control = AntennaControl.AUTO;

        // Checked separately from the if/else above, but since the strings differ, at most one of
        // the three matches. Matching is exact and case-sensitive, so "Auto" gives NO.
        if (value.equals("manual"))
            this.antenna_control = AntennaControl.MANUAL;
    }

}

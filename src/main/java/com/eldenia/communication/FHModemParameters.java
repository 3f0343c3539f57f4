/*
 * Holds the settings of a modem: a zone string, a block of identification strings, and two
 * parameter sets for the "usa" and EU zones. The constructor fills both sets with defaults
 * regardless of zone. makeForBase and makeForRover switch the protocol strings of both sets
 * between their tx and rx forms. The inner classes are non-static, so they can only be created
 * through an outer instance.
 */
package com.eldenia.communication;

public class FHModemParameters {
    /**
     * Every field starts as an empty string rather than null, so callers can compare or display
     * them without null checks.
     */
    public class Info {
        public String model;
        public String id;
        public String sn;
        public String hw;
        public String fw;
        public String bl;
        public String fccid;
        public String ic;

        public Info() {
            model = "";
            id = "";
            sn = "";
            hw = "";
            fw = "";
            bl = "";
            fccid = "";
            ic = "";
        }
    }

    /**
     * Its own constructor sets nothing; the outer constructor assigns the defaults.
     */
    public class USAParameters {
        public int power;
        public String protocol;
        public int frule;
        public String modulation;
        public boolean fec;
        public boolean scrambling;
        public String redundance;

        public USAParameters() {
        }
    }

    public class EUParameters {
        public int power;
        public int frequency_tx;
        public int frequency_rx;
        public String protocol;
        public String modulation;
        public int channelSpacing;
        public boolean fec;
        public boolean scrambling;

        public EUParameters() {
        }
    }

    public String zone;
    public Info info;
    public USAParameters usa_parameters;
    public EUParameters eu_parameters;

    public FHModemParameters(){
        zone = "usa";
        usa_parameters = new USAParameters();
        usa_parameters.power = 30;
        usa_parameters.protocol = "simtx";
        usa_parameters.frule = 0;
        usa_parameters.modulation = "gmsk";
        usa_parameters.fec = true;
        usa_parameters.scrambling = true;
        usa_parameters.redundance = "double";

        eu_parameters = new EUParameters();
        eu_parameters.power = 30;
        eu_parameters.frequency_tx = 869000000;
        eu_parameters.frequency_rx = 869000000;
        eu_parameters.protocol = "simtx";
        eu_parameters.modulation = "gmsk";
        eu_parameters.channelSpacing = 25000;
        eu_parameters.fec = true;
        eu_parameters.scrambling = true;

        clearInfo();
    }

    /**
     * Replaces info with a fresh empty Info, discarding any earlier values.
     */
    public void clearInfo() {
        info = new Info();
    }

    /**
     * Maps the rx protocols to their tx forms in both sets, so "simrx" becomes "simtx" and "tmorx"
     * becomes "tmotx". Values such as "simtx" are left unchanged, and a value changed by the first
     * check cannot match the second.
     */
    public void makeForBase() {
        if(usa_parameters.protocol.equals("simrx")) {
            usa_parameters.protocol = "simtx";
        }
        if(usa_parameters.protocol.equals("tmorx")) {
            usa_parameters.protocol = "tmotx";
        }
        if(eu_parameters.protocol.equals("simrx")) {
            eu_parameters.protocol = "simtx";
        }
        if(eu_parameters.protocol.equals("tmorx")) {
            eu_parameters.protocol = "tmotx";
        }
    }

    /**
     * The inverse of makeForBase: "simtx" becomes "simrx" and "tmotx" becomes "tmorx" in both
     * sets, and other values are left as they are.
     */
    public void makeForRover() {
        if(usa_parameters.protocol.equals("simtx")) {
            usa_parameters.protocol = "simrx";
        }
        if(usa_parameters.protocol.equals("tmotx")) {
            usa_parameters.protocol = "tmorx";
        }
        if(eu_parameters.protocol.equals("simtx")) {
            eu_parameters.protocol = "simrx";
        }
        if(eu_parameters.protocol.equals("tmotx")) {
            eu_parameters.protocol = "tmorx";
        }
    }
}

/*
 * Provides one lazily created ApiInfo whose methods each return a String computed in native code
 * from the "config" library. The library is loaded once when the class initializes. Callers obtain
 * the instance through getInstance and read a value before a request; for example, PayDemoActivity
 * uses getCHARGE and getPAYTICKET as request hosts. The Java side stores no values of its own, so
 * every string comes from the library on each call.
 */
package com.zallavia.client.api;

public class ApiInfo {
    // the endpoint values below are provided by the native "config" library
    static {
        // Runs once during class initialization, before getInstance or any native method can be
        // reached, so every native declaration below can be linked. If the library cannot be
        // loaded, the first use of the class throws UnsatisfiedLinkError.
        System.loadLibrary("config");
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ApiInfo() {
    }

    /**
     * Null until the first getInstance call, then it holds the same instance for the life of the
     * process.
     */
    private static ApiInfo instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ApiInfo getInstance() {
        if (null == instance) {
            instance = new ApiInfo();
        }
        return instance;
    }

    /**
     * Each native method has no Java body. Its value comes from the library loaded above, matched
     * by JNI to this package, class and method name unless the library registers it explicitly.
     * Renaming or moving a method or the class therefore breaks that link.
     */
    public native String createMZTicket();

    public native String getRAPIDLIST();

    public native String getDETAIL();

    public native String commitAPPEAL();

    public native String getDEPOSITTICKET();

    public native String getTICKETDEPOSIT();

    public native String getGETTICKETPRICE();

    public native String getGETTICKETDELIVER();

    public native String getGETTICKETNODELIVER();

    public native String getUSERINFO();

    public native String getCANCLEBUYTICKET();

    public native String getDELETEONSALETICKET();

    public native String getDELIVERTICKET();

    public native String confirmDELIVERED();

    public native String codeRECEIVING();

    public native String getCANCLEDELIVERTICKET();

    public native String getGETSELLERBOTTOMLIST();

    public native String getGETITEMCOUNT();

    public native String getSAVEUPDATETICKET();

    public native String getBUSSINESS_RECORD();

    public native String getHOTTICKET();

    public native String getPRICESECTION();

    public native String getGETCATEGORY();

    public native String getLOOPBANNER();

    public native String getQUICKBANNER();

    public native String getMenu();

    public native String getALIPAY();

    public native String getORDERCREATE();

    public native String getGETINFOACCOUNT();

    /**
     * PayDemoActivity.requestPayTicket uses this value as the request host.
     */
    public native String getPAYTICKET();

    /**
     * PayDemoActivity.requestChargeOrder uses this value as the request host.
     */
    public native String getCHARGE();

    public native String getCHECKPERMISSION();

    public native String getGRABCHECKPERMISSION();

    public native String getGRABCHECKPRICE();

    public native String getGRABGETLIST();

    public native String getGRABDEL();

    public native String getGRABCREATE();

    public native String getGRABUPDATE();

    public native String getGRABGET();

    public native String getGETUSERINFO();

    public native String getRSETPASSWD();

    public native String getRESETPASSWD();

    public native String getSETWITHDRAWPASSWD();

    public native String getACCESSTOKEN();

    public native String getACCESSTOKENDES();

    public native String getUSERLIST();

    public native String setNOTIFICATION();

    public native String getNOTIFICATION();

    public native String createUSERLIST();

    public native String updateUSERLIST();

    public native String deleteUSERLIST();

    public native String getCREATEADDRESS();

    public native String getUSERRADDRESS();

    public native String getWantList();

    public native String setWantList();

    public native String alreadyGETTICKET();

    public native String getDELADDRESS();

    public native String reSetAddress();

    public native String getUPDATAADDRESS();

    public native String getArea();

    public native String getGETCODE();

    public native String getCultureCard();

    public native String getGETSERCHFROMSERVER();

    public native String getGETHOTWORD();

    public native String getFREEPRICELIST();

    public native String getFREEPRICEOBJECT();

    public native String getDISCOUNT();

    public native String getAPPID();

    public native String getGETCITY();

    public native String getVENUE();

    public native String getEXCHANGECULTURE();

    public native String getENTERCODE();

    public native String getKEYSIGN();

    public native String getNoticeMessage();

    public native String getFAVOURITE();

    public native String setFAVOURITE();

    public native String getPUBLISHTICKET();

    public native String getPublishOrder();

    public native String getREDPACKETPARAMS();

    public native String get7MKey();

    public native String getRONGTOKEN();

    public native String getRONGIMAGE();

    public native String getMINIPTOGRAMID();

    public native String getBOOTOMLIST();

    public native String getNOTEURL();

    /**
     * Four server URL getters sit together here, two carrying a Test suffix; this class does not
     * choose between them, so callers decide which one to use.
     */
    public native String getServerurlHttp();

    public native String getServerurlHttpTest();

    public native String getServerurl();

    public native String getServerurlTest();

    public native String getUPLOADAVATAR();

    public native String getUPLOADIMAGE();

    public native String getUPDATEIMAGE();

    public native String getSELLERSECTIONLIST();

    public native String setDEVICETOKEN();

    public native String getReservationState();

    public native String getUPDATE();

    public native String getREGIST();

    public native String getVOICECODE();

    public native String getFREETICKETGET();

    public native String getWECHARTKEY();

    public native String getQQKEY();

    public native String getTENCENTAPPID();

    public native String getTENCENTAPPKEY();

    public native String getZhiChiKey();

    public native String getGETITEMSingleBuy();

    public native String getGETCOUPON();

    public native String getEXCHANGECOUPON();

    public native String getCATEGORYBUYLIST();

    public native String getQuestionList();

    public native String getCOUPONNEWLIST();

    public native String getSPECIALLIST();

    /**
     * These methods take no arguments, so each returns a value fixed by the native library rather
     * than by its caller.
     */
    public native String getGETITEMSingle();

}

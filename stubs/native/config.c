/*
 * Stand-in for the native library "config" that api/ApiInfo loads (the real one is not in the
 * tree and can't be had). Each endpoint getter returns the stand-in server's path named after the
 * getter ("/getDETAIL"); the base URL getters return the setting ZALLAVIA_SERVER_URL (by default
 * the stand-in server on loopback, no trailing slash), and the H5 page getter getQuestionList that
 * URL with its path; the key and id getters return the
 * environment setting of the same name as the getter, empty when unset.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define DEFAULT_SERVER "http://127.0.0.1:18080"

static jstring server(JNIEnv *env) {
    const char *url = getenv("ZALLAVIA_SERVER_URL");
    return (*env)->NewStringUTF(env, url && *url ? url : DEFAULT_SERVER);
}

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

/* an H5 page that the app loads as a whole URL: the server's base URL and the getter's path */
static jstring page(JNIEnv *env, const char *path) {
    const char *url = getenv("ZALLAVIA_SERVER_URL");
    char buf[1024];
    snprintf(buf, sizeof buf, "%s%s", url && *url ? url : DEFAULT_SERVER, path);
    return (*env)->NewStringUTF(env, buf);
}

#define PATH(name) JNIEXPORT jstring JNICALL Java_com_zallavia_client_api_ApiInfo_##name( \
    JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "/" #name); }
#define BASE(name) JNIEXPORT jstring JNICALL Java_com_zallavia_client_api_ApiInfo_##name( \
    JNIEnv *env, jobject self) { return server(env); }
#define PAGE(name) JNIEXPORT jstring JNICALL Java_com_zallavia_client_api_ApiInfo_##name( \
    JNIEnv *env, jobject self) { return page(env, "/" #name); }
#define KEY(name) JNIEXPORT jstring JNICALL Java_com_zallavia_client_api_ApiInfo_##name( \
    JNIEnv *env, jobject self) { return setting(env, #name); }

PAGE(getQuestionList)

BASE(getServerurl) BASE(getServerurlHttp) BASE(getServerurlTest) BASE(getServerurlHttpTest)

KEY(getAPPID) KEY(getKEYSIGN) KEY(get7MKey) KEY(getWECHARTKEY)
KEY(getTENCENTAPPID) KEY(getTENCENTAPPKEY) KEY(getZhiChiKey) KEY(getMINIPTOGRAMID)

PATH(createMZTicket) PATH(getRAPIDLIST) PATH(getDETAIL) PATH(commitAPPEAL) PATH(getDEPOSITTICKET)
PATH(getTICKETDEPOSIT) PATH(getGETTICKETPRICE) PATH(getGETTICKETDELIVER) PATH(getGETTICKETNODELIVER)
PATH(getUSERINFO) PATH(getCANCLEBUYTICKET) PATH(getDELETEONSALETICKET) PATH(getDELIVERTICKET)
PATH(confirmDELIVERED) PATH(codeRECEIVING) PATH(getCANCLEDELIVERTICKET) PATH(getGETSELLERBOTTOMLIST)
PATH(getGETITEMCOUNT) PATH(getSAVEUPDATETICKET) PATH(getBUSSINESS_RECORD) PATH(getHOTTICKET)
PATH(getPRICESECTION) PATH(getGETCATEGORY) PATH(getLOOPBANNER) PATH(getQUICKBANNER) PATH(getMenu)
PATH(getALIPAY) PATH(getORDERCREATE) PATH(getGETINFOACCOUNT) PATH(getPAYTICKET) PATH(getCHARGE)
PATH(getCHECKPERMISSION) PATH(getGRABCHECKPERMISSION) PATH(getGRABCHECKPRICE) PATH(getGRABGETLIST)
PATH(getGRABDEL) PATH(getGRABCREATE) PATH(getGRABUPDATE) PATH(getGRABGET) PATH(getGETUSERINFO)
PATH(getRSETPASSWD) PATH(getRESETPASSWD) PATH(getSETWITHDRAWPASSWD) PATH(getACCESSTOKEN)
PATH(getACCESSTOKENDES) PATH(getUSERLIST) PATH(setNOTIFICATION) PATH(getNOTIFICATION)
PATH(createUSERLIST) PATH(updateUSERLIST) PATH(deleteUSERLIST) PATH(getCREATEADDRESS)
PATH(getUSERRADDRESS) PATH(getWantList) PATH(setWantList) PATH(alreadyGETTICKET) PATH(getDELADDRESS)
PATH(reSetAddress) PATH(getUPDATAADDRESS) PATH(getArea) PATH(getGETCODE) PATH(getCultureCard)
PATH(getGETSERCHFROMSERVER) PATH(getGETHOTWORD) PATH(getFREEPRICELIST) PATH(getFREEPRICEOBJECT)
PATH(getDISCOUNT) PATH(getGETCITY) PATH(getVENUE) PATH(getEXCHANGECULTURE) PATH(getENTERCODE)
PATH(getNoticeMessage) PATH(getFAVOURITE) PATH(setFAVOURITE) PATH(getPUBLISHTICKET)
PATH(getPublishOrder) PATH(getREDPACKETPARAMS) PATH(getRONGTOKEN) PATH(getRONGIMAGE)
PATH(getBOOTOMLIST) PATH(getNOTEURL) PATH(getUPLOADAVATAR) PATH(getUPLOADIMAGE) PATH(getUPDATEIMAGE)
PATH(getSELLERSECTIONLIST) PATH(setDEVICETOKEN) PATH(getReservationState) PATH(getUPDATE)
PATH(getREGIST) PATH(getVOICECODE) PATH(getFREETICKETGET) PATH(getGETITEMSingleBuy)
PATH(getGETCOUPON) PATH(getEXCHANGECOUPON) PATH(getCATEGORYBUYLIST) PATH(getQQKEY)
PATH(getCOUPONNEWLIST) PATH(getSPECIALLIST) PATH(getGETITEMSingle)

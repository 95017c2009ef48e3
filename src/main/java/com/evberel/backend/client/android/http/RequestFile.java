/*
 * Downloads certificate files from two backend scripts into a caller-supplied File. Each method
 * appends a script name to the base URL and passes the certificate id as a query string to
 * NetworkUtil.getRequestForFile, returning its NetworkResult.
 */
package com.evberel.backend.client.android.http;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;

import java.io.File;

public class RequestFile {


    /**
     * Appended to the base URL with no separator; the id is concatenated into the query string
     * exactly as given, with no encoding.
     */
    private static String dlCaCertificate = "dlWifiCaCertificate.php";
    private static String dlClientCertificate = "dlWifiClientCertificate.php";


    public static NetworkResult resquestCaCertificateFile(String id, File f) {
        String url = PdlpBackendCore.getUrl() + dlCaCertificate;
        NetworkResult res = NetworkUtil.getRequestForFile(url, "?certificate_id=" + id, f);
        return res;
    }

    public static NetworkResult resquestClientCertificateFile(String id, File f) {
        String url = PdlpBackendCore.getUrl() + dlClientCertificate;
        NetworkResult res = NetworkUtil.getRequestForFile(url, "?certificate_id=" + id, f);
        return res;
    }
}

/*
 * Describes a Wi-Fi network to configure: SSID and password, EAP method and phase 2, identities,
 * domain and subject matching, plmn, realm, certificates with their ids, a client private key and
 * an is_pro flag. Records travel as JSON through Gson using the @SerializedName keys for both
 * reading and writing. Every field is final and is set once, either by the constructor or by Gson
 * through reflection. All other members are getters, plus a summary in toString.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WifiNetwork {
    @SerializedName("altSubjectMatch")
    protected final String mAltSubjectMatch;
    @SerializedName("anonymous_identity")
    protected final String mAnonymousIdentity;
    @SerializedName("ca_certificate")
    protected final String mCaCertificate;
    @SerializedName("ca_certificate_id")
    protected final String mCaCertificateId;
    @SerializedName("client_certificate")
    protected final String mClientCertificate;
    @SerializedName("client_certificate_id")
    protected final String mClientCertificateId;
    @SerializedName("client_private_key")
    protected final String mClientPrivateKey;
    @SerializedName("dpmain_suffix_match")
    protected final String mDomainSuffixMatch;
    @SerializedName("eap_method")
    protected final String mEapMethod;
    @SerializedName("identity")
    protected final String mIdentity;
    @SerializedName("password")
    protected final String mPassword;
    @SerializedName("phase2")
    protected final String mPhase2;
    @SerializedName("plmn")
    protected final String mPlmn;
    @SerializedName("is_pro")
    protected final boolean mIsPro;
    @SerializedName("realm")
    protected final String mRealm;
    @SerializedName("ssid")
    protected final String mSsid;

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * signature exactly. Nearly every parameter is a String, so two swapped arguments still
     * compile and are simply stored in the wrong fields.
     */
    public WifiNetwork(String ssid, String password, String eapMethod, String domainSuffixMatch, String identity, String anonymousIdentity, String phase2, String plmn, String realm, String clientPrivateKey, String altSubjectMatch, boolean isPro, String caCertificateId, String clientCertificateId, String caCertificate, String clientCertificate) {
        mSsid = ssid;
        mPassword = password;
        mIsPro = isPro;
        mEapMethod = eapMethod;
        mDomainSuffixMatch = domainSuffixMatch;
        mIdentity = identity;
        mAnonymousIdentity = anonymousIdentity;
        mPhase2 = phase2;
        mPlmn = plmn;
        mRealm = realm;
        mClientPrivateKey = clientPrivateKey;
        mAltSubjectMatch = altSubjectMatch;
        mCaCertificateId = caCertificateId;
        mClientCertificateId = clientCertificateId;
        mCaCertificate = caCertificate;
        mClientCertificate = clientCertificate;
    }

    /**
     * Gson sets the final fields through reflection. A JSON key that is absent leaves its field
     * null, or false for is_pro.
     */
    public static WifiNetwork fromJson(String json) {
        return new Gson().fromJson(json, WifiNetwork.class);
    }

    /**
     * The TypeToken keeps the List<WifiNetwork> element type, so Gson builds WifiNetwork objects
     * rather than generic maps.
     */
    public static List<WifiNetwork> loadListFromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<WifiNetwork>>() {
        }.getType());
    }

    public static String saveListToJson(List<WifiNetwork> list) {
        return new Gson().toJson(list);
    }

    public static String toJson(WifiNetwork network) {
        return new Gson().toJson(network);
    }

    public String getAltSubjectMatch() {
        return mAltSubjectMatch;
    }

    public String getAnonymousIdentity() {
        return mAnonymousIdentity;
    }

    public String getCaCertificate() {
        return mCaCertificate;
    }

    public String getCaCertificateId() {
        return mCaCertificateId;
    }

    public String getClientCertificate() {
        return mClientCertificate;
    }

    public String getClientCertificateId() {
        return mClientCertificateId;
    }

    public String getClientPrivateKey() {
        return mClientPrivateKey;
    }

    public String getDomainSuffixMatch() {
        return mDomainSuffixMatch;
    }

    public String getEapMethod() {
        return mEapMethod;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhase2() {
        return mPhase2;
    }

    public String getPlmn() {
        return mPlmn;
    }

    public String getRealm() {
        return mRealm;
    }

    public String getSsid() {
        return mSsid;
    }

    /**
     * Value read from the JSON key "is_pro".
     */
    public boolean isPro() {
        return mIsPro;
    }

    /**
     * Builds a " / "-separated summary of only some of the fields. The certificate contents,
     * private key, anonymous identity, plmn, realm and altSubjectMatch are left out.
     */
    @Override
    public String toString() {
        return "ssid: " + mSsid + " / password: " + mPassword + " / isPro: " + mIsPro
            + " / eap: " + mEapMethod + " / identity: " + mIdentity + " / phase2: " + mPhase2
            + " / domainMatch: " + mDomainSuffixMatch + " / caCertificateId: " + mCaCertificateId + " / clientCertificateId: " + mClientCertificateId;
    }
}

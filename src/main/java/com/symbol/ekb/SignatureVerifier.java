/*
 * Decides whether an installed package is signed with a certificate whose public key matches a
 * fixed Base64 string. It fetches the package's signatures through PackageManager, parses the
 * first one as an X.509 certificate, Base64-encodes the encoded public key and compares it with
 * MOTOKEY by exact string equality.
 */
package com.symbol.ekb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier{
    private static final String TAG = "SignatureVerifier";

    /**
     * Compared character for character with the NO_WRAP encoding below, so the joined pieces must
     * contain no whitespace or line breaks.
     */
    private static final String MOTOKEY =
            "MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAsSvJf1dl6jHjq9CbngWy0rkHjcJnMU6xO7HBtrmOF"+
                    "/DOw+AZkMwXH+CQ3bcLkIAdjqNWb5sgYs6V3VWaS6G/bOqnkFU3Bwzc6szmIHPKUIpNzILOTHuB/L"+
                    "lSIMHRaqBtkvpvKePA5Al4X9gwKD7k+3Ggkp2KsOWPQ9mQg0jqsiA40+G9TvxpcVVkJbwG+uqUWBfMleEZQmkDJHiZnhF0Wu36kesQKb527Y1jiSrVMDCnjgZaEgQu7u7MvVvCLDxbcbnUnxC7XJrqyNucWWHMCx9PVgOdlVXK606MQZBb+"+
                    "5QTQcOv7F5GtLXiKDhJaetFUVCeWfoQbC9nbIX+CC+vfwIBAw==";

    /**
     * Returns true only on an exact key match, and an unknown package, a parse failure or any
     * other exception leaves it false.
     */
    public static boolean CheckPublicKey (Context appContext, String caller) {

        Log.d(TAG, "CallerName : " + caller);

        boolean ret = false;
        try
        {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(caller, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is checked, and any further signers are ignored.
            byte[] certRaw = signatures[0].toByteArray();
            InputStream certStream = new ByteArrayInputStream(certRaw);
            try
            {
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(certStream);
                // NO_WRAP produces a single line without newlines, matching the single-line form
                // of MOTOKEY.
                String publicKey = android.util.Base64.encodeToString((x509Cert.getPublicKey().getEncoded()), android.util.Base64.NO_WRAP);

                if (publicKey.equals(MOTOKEY)) {
                    ret = true;
                }

            }
            catch (CertificateException e) {	}
        }
        catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

}

/*
 * Builds trust material for TLS connections. getSpecificTrustManagersFromPem reads a PEM stream,
 * turns it into one certificate through parseCertificate, and wraps it in trust managers. Those
 * managers can then go to createSSLContextSpecificCertAndDefaultCert, which merges them with the
 * platform's default trust manager in a CompositeX509TrustManager, so a peer is checked against
 * both the given certificate and the system store.
 */
package com.pax.renvanix.ssl;

import android.util.Base64;

import trust.CompositeX509TrustManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Helpers for building SSL contexts that trust specific certificates.
 */

public class SSLUtil {


      /**
     * To create a new SSLContext object，
     * Use specific certificate and system certificate library
     *
     */
    public static SSLContext createSSLContextSpecificCertAndDefaultCert(TrustManager[] managers)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {

        // Managers that are not X509TrustManager are dropped without notice.
        ArrayList<X509TrustManager> x509Managers = new ArrayList<>(8);
        for(final TrustManager tm : managers) {
            if(tm instanceof X509TrustManager) {
                x509Managers.add((X509TrustManager)tm);
            }
        }

        // Passing a null KeyStore to init makes the factory build its managers from the platform's
        // default trusted certificates.
        TrustManagerFactory tmf =  TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        //init with null to use the system default key store
        tmf.init((KeyStore) null);
        TrustManager[] tms = tmf.getTrustManagers();
        X509TrustManager securityX509TrustManager = null;
        // If the factory returns several X509 managers, the last one is kept; if it returns none,
        // null is handed to the composite.
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                securityX509TrustManager = (X509TrustManager) tm;
            }
        }

        //create a new SSLContext object
        SSLContext sslContext = SSLContext.getInstance("SSL");

        // A null key manager array means no client certificate is offered, and a null SecureRandom
        // lets the provider choose its own.
        sslContext.init(null, new TrustManager[]{new CompositeX509TrustManager(securityX509TrustManager,x509Managers)}, null);
        return sslContext;
    }

   /**
    * Builds trust managers that trust the certificate read from a PEM stream.
    *
     */
   public static TrustManager[]  getSpecificTrustManagersFromPem(InputStream inputStream)
           throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
   {
       BufferedReader reader;
       X509Certificate  certificate;
       StringBuffer stringBuffer;
       // ISO-8859-1 maps every byte to exactly one char, so the ASCII PEM text is read unchanged.
       reader = new BufferedReader(new InputStreamReader(inputStream,"ISO-8859-1"));
       stringBuffer=new StringBuffer();
       String line;
       // readLine strips line breaks, so the Base64 lines are joined into one continuous string.
       while ((line = reader.readLine()) != null) {
           stringBuffer.append(line);
       }
       //parse the certificate
       certificate=parseCertificate(stringBuffer.toString());


       KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
       // Loading with null creates an empty store, which must happen before setCertificateEntry
       // can be called.
       keyStore.load(null, null);
       // The store holds only this one certificate, under the alias "ca".
       keyStore.setCertificateEntry("ca", certificate);

       TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
       trustManagerFactory.init(keyStore);

       return trustManagerFactory.getTrustManagers();

   }

    /**
     *
     * string to X509Certificate
     *
     */
    public static X509Certificate parseCertificate(String certificateString) throws CertificateException
    {
        String beginTag="-----BEGIN CERTIFICATE-----";
        // If the begin tag is missing, indexOf gives -1 and the substring call throws
        // StringIndexOutOfBoundsException.
        int indexStart = certificateString.indexOf(beginTag);
        certificateString = certificateString.substring(indexStart);
        certificateString = certificateString.replaceAll("-----BEGIN CERTIFICATE-----", "");
        certificateString = certificateString.replaceAll("-----END CERTIFICATE-----", "");
        // Flag 0 selects the default Base64 alphabet.
        byte[] bytes= Base64.decode(certificateString, 0);
        CertificateFactory certificateFactory=CertificateFactory.getInstance("X.509");
        InputStream inputStream=new ByteArrayInputStream(bytes);
        // The cast holds because an X.509 factory produces X509Certificate objects.
        return (X509Certificate)certificateFactory.generateCertificate(inputStream);
    }
}

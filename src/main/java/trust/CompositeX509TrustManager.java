/*
 * Joins several trust managers into one. check tries each manager in order and accepts the chain
 * as soon as any of them accepts it; otherwise it rethrows the last rejection. getAcceptedIssuers
 * merges the issuers of all the managers.
 */
package trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain when the system manager or any of the extra ones does.
 */
public class CompositeX509TrustManager implements X509TrustManager {
    private final List<X509TrustManager> managers = new ArrayList<>();

    /**
     * A null system manager is skipped, so the extras alone decide; extra must not be null, since
     * addAll would throw.
     */
    public CompositeX509TrustManager(X509TrustManager system, ArrayList<X509TrustManager> extra) {
        if (system != null) {
            managers.add(system);
        }
        managers.addAll(extra);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, false);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, true);
    }

    private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
        // This default exception is only thrown when the list is empty, because every manager that
        // runs either returns or replaces it.
        CertificateException last = new CertificateException("no trust manager");
        for (X509TrustManager manager : managers) {
            try {
                if (server) {
                    manager.checkServerTrusted(chain, authType);
                } else {
                    manager.checkClientTrusted(chain, authType);
                }
                // The first acceptance wins, and later managers are not consulted.
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager manager : managers) {
            // Issuers shared by several managers appear more than once; nothing removes the
            // duplicates.
            issuers.addAll(Arrays.asList(manager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}

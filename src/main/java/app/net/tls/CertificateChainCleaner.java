package app.net.tls;

import okhttp3.internal.platform.Platform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {
	/**
	 * The trust roots come from the platform for the trust manager passed in.
	 */
	public static CertificateChainCleaner get(X509TrustManager trustManager) {
		return new BasicCertificateChainCleaner(Platform.get().buildTrustRootIndex(trustManager));
	}

	public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;
}

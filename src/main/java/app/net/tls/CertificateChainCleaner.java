package app.net.tls;

import platform.SslPlatform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {
	/**
	 * Which cleaner is returned depends on the platform and the trust manager passed in.
	 */
	public static CertificateChainCleaner get(X509TrustManager trustManager) {
		return SslPlatform.get().buildCertificateChainCleaner(trustManager);
	}

	public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;
}

/*
 * Rebuilds a presented certificate chain into a path from the leaf to a trust root. clean asks the
 * TrustRootIndex for a trusted issuer of the last certificate and otherwise searches the remaining
 * presented certificates with signedBy. It stops on a self-signed trusted certificate, or when
 * presented signers run out after a trusted one was found; otherwise it throws
 * SSLPeerUnverifiedException.
 */
package app.net.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

public final class BasicCertificateChainCleaner extends CertificateChainCleaner {
	/**
	 * Caps the walk at nine steps; a longer path throws "Certificate chain too long".
	 */
	private static final int MAX_SIGNERS = 9;
	private final TrustRootIndex trustRootIndex;

	public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex) {
		this.trustRootIndex = trustRootIndex;
	}

	private boolean signedBy(X509Certificate toVerify, X509Certificate signingCert) {
		// The name check runs first; the signature is verified only on a match, and any
		// verification failure counts as not signed.
		if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
			return false;
		} else {
			try {
				toVerify.verify(signingCert.getPublicKey());
				return true;
			} catch (GeneralSecurityException e) {
				return false;
			}
		}
	}

	@Override
	public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
		Deque queue = new ArrayDeque(chain);
		List result = new ArrayList();
		// The first certificate is the leaf; an empty chain makes removeFirst throw
		// NoSuchElementException.
		result.add((Certificate) queue.removeFirst());
		boolean foundTrustedCertificate = false;

		// Walk up from the leaf, appending each signer until a self-signed trusted root is reached.
		for (int c = 0; c < MAX_SIGNERS; c++) {
			X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
			X509Certificate trustedCert = this.trustRootIndex.findByIssuerAndSignature(toVerify);
			if (trustedCert == null) {
				Iterator iterator = queue.iterator();

				X509Certificate signingCert;
				do {
					if (!iterator.hasNext()) {
						if (!foundTrustedCertificate) {
							throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
						}

						return result;
					}

					signingCert = (X509Certificate) iterator.next();
				} while (!this.signedBy(toVerify, signingCert));

				// Removing the signer keeps it from matching twice. Example: for [leaf,
				// intermediate] with the root indexed, this yields [leaf, intermediate], and the
				// next pass appends the root and returns.
				iterator.remove();
				result.add(signingCert);
			} else {
				// The trusted certificate is skipped only when the leaf itself is that trust root.
				if (result.size() > 1 || !toVerify.equals(trustedCert)) {
					result.add(trustedCert);
				}

				if (this.signedBy(trustedCert, trustedCert)) {
					return result;
				}

				// A trusted but not self-signed certificate lets the walk go on, and running out
				// of signers later returns the chain instead of throwing.
				foundTrustedCertificate = true;
			}
		}

		throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
	}

	@Override
	public boolean equals(Object other) {
		return other == this || other instanceof BasicCertificateChainCleaner && ((BasicCertificateChainCleaner)other).trustRootIndex.equals(this.trustRootIndex);
	}

	@Override
	public int hashCode() {
		return this.trustRootIndex.hashCode();
	}
}

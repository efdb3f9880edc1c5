/*
 * Indexes trusted CA certificates by subject name. The constructor groups them under their subject
 * principal in the order given; findByIssuerAndSignature looks up the group for a certificate's
 * issuer and returns the first member whose public key verifies that certificate, or null.
 */
package app.net.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class BasicTrustRootIndex implements TrustRootIndex {
	/**
	 * Values are LinkedHashSets, so a certificate given twice is stored once and CAs sharing a
	 * subject keep their given order.
	 */
	private final Map subjectToCerts = new LinkedHashMap();

	public BasicTrustRootIndex(X509Certificate... caCerts) {
		int length = caCerts.length;

		for (int index = 0; index < length; index++) {
			X509Certificate caCert = caCerts[index];
			X500Principal subject = caCert.getSubjectX500Principal();
			Set existing = (Set) this.subjectToCerts.get(subject);
			Set subjectCaCerts = existing;
			if (existing == null) {
				subjectCaCerts = new LinkedHashSet(1);
				this.subjectToCerts.put(subject, subjectCaCerts);
			}

			subjectCaCerts.add(caCert);
		}

	}

	@Override
	public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
		X500Principal issuer = cert.getIssuerX500Principal();
		Set subjectCaCerts = (Set) this.subjectToCerts.get(issuer);
		Object none = null;
		X509Certificate result;
		if (subjectCaCerts == null) {
			result = (X509Certificate) none;
		} else {
			Iterator iterator = subjectCaCerts.iterator();

			PublicKey publicKey;
			do {
				result = (X509Certificate) none;
				if (!iterator.hasNext()) {
					break;
				}

				result = (X509Certificate) iterator.next();
				publicKey = result.getPublicKey();

				try {
					// Any exception from verify, not only a bad signature, just moves on to the
					// next candidate.
					cert.verify(publicKey);
					return result;
				} catch (Exception ignored) {
				}
			} while (true);
		}

		return result;
	}

	@Override
	public boolean equals(Object other) {
		// Two indexes are equal when they hold the same subject-to-certificate groups.
		return other == this || other instanceof BasicTrustRootIndex && ((BasicTrustRootIndex) other).subjectToCerts.equals(this.subjectToCerts);
	}

	@Override
	public int hashCode() {
		return this.subjectToCerts.hashCode();
	}
}

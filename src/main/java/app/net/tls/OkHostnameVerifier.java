/*
 * Checks that a server certificate names the host being reached. verify takes the session's first
 * peer certificate; verifyCertificate compares IP hosts against IP alternative names and other
 * hosts, through matchDnsName, against DNS alternative names. getSubjectAltNames filters
 * alternative names by GeneralName tag, 2 for DNS names and 7 for IP addresses; the subject's
 * common name is not consulted.
 */
package app.net.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class OkHostnameVerifier implements HostnameVerifier
{
    /**
     * Shared instance; the constructor is private and the class keeps no state.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /**
     * Returns IP entries first, then DNS entries; each lookup parses the alternative names again.
     */
    public static List getAllSubjectAltNames(X509Certificate certificate)
    {
        List list = getSubjectAltNames(certificate, 7);
        List newList = getSubjectAltNames(certificate, 2);

        List arrayList = new ArrayList(list.size() + newList.size());
        arrayList.addAll(list);
        arrayList.addAll(newList);

        return arrayList;
    }

    private static List getSubjectAltNames(X509Certificate certificate, int type)
    {
        ArrayList subjectAltName = new ArrayList();

        try
        {
            Collection collection = certificate.getSubjectAlternativeNames();
            // A certificate without the extension yields an empty list, never null, so callers
            // iterate directly.
            if (collection == null) {
                return Collections.emptyList();
            }

            Iterator iterator = collection.iterator();

            while (iterator.hasNext()) {

                List item = (List) iterator.next();

                // Each entry is a [tag, value] list; short entries or a null tag are skipped, and
                // for tags 2 and 7 the value is a String.
                if (item != null && item.size() >= 2) {
                    Integer integer = (Integer) item.get(0);
                    if (integer == null) {
                        continue;
                    }

                    if (integer.intValue() == type) {
                        String s = (String) item.get(1);
                        if (s != null) {
                            subjectAltName.add(s);
                        }
                    }

                }
            }
        }
        catch (CertificateParsingException localCertificateParsingException)
        {
            // A parse failure is treated as having no alternative names, so the host check then
            // fails.
            return Collections.emptyList();
        }

        return subjectAltName;
    }

    private OkHostnameVerifier() {
    }

    private boolean verifyDnsName(String host, X509Certificate certificate)
    {
        // Locale.US keeps lowercasing independent of the default locale; matchDnsName lowercases
        // only the pattern and relies on this.
        host = host.toLowerCase(Locale.US);

        List list = getSubjectAltNames(certificate, 2);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            if (matchDnsName(host, (String)iterator.next())) {
                return true;
            }
        }

        return false;
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate)
    {
        List subjectAltNames = getSubjectAltNames(certificate, 7);

        int size = subjectAltNames.size();
        int i = 0;

        while (i < size) {
            // A case-insensitive string compare, so both sides must write the address in the same
            // textual form.
            if (ipAddress.equalsIgnoreCase((String)subjectAltNames.get(i))) {
                return true;
            }
            i++;
        }

        return false;
    }

    public boolean verifyCertificate(String host, X509Certificate certificate)
    {
        if (Util.verifyAsIpAddress(host)) {
            return verifyIpAddress(host, certificate);
        }

        return verifyDnsName(host, certificate);
    }

    public boolean matchDnsName(String host, String pattern)
    {
        if ((host == null) || (host.length() == 0)) {
            return false;
        }

        // A leading dot or trailing double dot means an empty label, which never matches.
        if ((host.startsWith(".")) || (host.endsWith(".."))) {
            return false;
        }

        if ((pattern == null) || (pattern.length() == 0)) {
            return false;
        }

        if ((pattern.startsWith(".")) || (pattern.endsWith(".."))) {
            return false;
        }

        // Appending a dot makes "example.com" and "example.com." compare equal.
        if (!host.endsWith(".")) {
            host = host + '.';
        }
        if (!pattern.endsWith(".")) {
            pattern = pattern + '.';
        }

        pattern = pattern.toLowerCase(Locale.US);

        if (!pattern.contains("*"))
        {
            return host.equals(pattern);
        }

        // Only a wildcard forming the whole first label passes: "*.example.com" is accepted,
        // "a*.example.com" and "*.*.com" are not.
        if ((!pattern.startsWith("*.")) || (pattern.indexOf('*', 1) != -1)) {
            return false;
        }

        if (host.length() < pattern.length()) {
            return false;
        }

        // A bare "*" becomes "*." after the dot is appended and is rejected here.
        if ("*.".equals(pattern)) {
            return false;
        }

        pattern = pattern.substring(1);
        if (!host.endsWith(pattern)) {
            return false;
        }

        // The wildcard may only stand for a single label.
        int i = host.length() - pattern.length();
        if (i <= 0) {
            return true;
        }

        // i counts the characters the wildcard covers. Example: "a.example.com." against
        // ".example.com." gives i = 1 with no dot before it, so it matches; "b.a.example.com."
        // gives i = 3 and the dot at index 1 fails it.
        if (host.lastIndexOf('.', i - 1) != -1) {
            return false;
        }

        return true;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the leaf is checked; an SSLException, such as an unverified peer, returns
            // false.
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            return verifyCertificate(host, certificate);
        }
        catch (SSLException localSSLException) {
        }
        return false;
    }
}

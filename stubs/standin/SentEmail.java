/*
 * Stand-in (part of standin.StandInServer, which stands in for the maker's servers): one e-mail
 * the backend's SecurityMailFacadeAndroid "sent", recorded so a run or a test can read it.
 */
package standin;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public final class SentEmail {

    /** The facade method that sent it, e.g. "send_admin_disabled_mail". */
    public final String method;
    /** The account's e-mail address; null when the call named no known account. */
    public final String to;
    public final String subject;
    public final String body;
    /** The attributes of the call (value texts). */
    public final Map<String, String> fields;
    public final Date date;

    SentEmail(String method, String to, String subject, String body, Map<String, String> fields) {
        this.method = method;
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.fields = Collections.unmodifiableMap(fields);
        this.date = new Date();
    }

    @Override
    public String toString() {
        return method + " to " + to + ": " + subject;
    }
}

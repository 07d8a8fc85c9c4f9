package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.List;

import org.json.JSONArray;

/**
 *
 * This Object is used as a descriptive 'address' of endpoints in calls and chat module.<br/>
 * This is a basic info container which allows easily extracting its contents
 * formally and in case needed. The record is constructed by two main fields: userName
 * and Domain.<br/> it also contains derived values which are constructed based on the two items.
 */
public class KandyRecord implements IKandyRecord {
    private static final String TAG = KandyRecord.class.getSimpleName();
    private String uri;
    private String domain;
    private String userName;
    private KandyRecordType type;

    /**
     * Instantiates a new kandy record.
     * 
     * @param uri
     *            - The uri can be contain username along with domain<br/>
     *            for example: username@domain.example
     * @throws KandyIllegalArgumentException
     *             the kandy illegal argument exception
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        this(uri, KandyRecordType.CONTACT);
    }

    /**
     * Instantiates a new kandy record.
     *
     * @param uri the uri containing the username and domain.<br/>for example: username@domain.example
     * @param recordType the type of the record to create
     *
     * @throws KandyIllegalArgumentException the kandy illegal argument exception
     */
    public KandyRecord(String uri, KandyRecordType recordType) throws KandyIllegalArgumentException {
        // A null uri or one without "@" is rejected, so every constructed record has a non-null
        // uri.
        if (uri != null && uri.contains("@")) {
            this.uri = uri;
            // split drops trailing empty parts. "alice@" gives ["alice"], so domain becomes "".
            // "@example.com" gives an empty userName. In "a@b@c" only "b" becomes the domain,
            // while uri keeps the whole string.
            String[] split = uri.split("@");
            // Only reached when the uri is made of "@" characters alone, such as "@" or "@@".
            if (split.length == 0) {
                throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
            }
            this.userName = split[0];

            if (split.length > 1) {
                domain = split[1];
            } else {
                KandyLog.d(TAG, "KandyRecord: no domain in KandyRecord uri");
                // Unlike the userName/domain constructors, this path accepts an empty domain.
                domain = "";
            }

            // recordType is not checked, so a null type is stored as given.
            this.type = recordType;
        } else {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
    }

    /**
     * Creates a new instance of KandyRecord using separate values of userName
     * and domain, instead of creating uri from the given parameters.
     * 
     * @param userName
     *            user name of the user
     * @param domain
     *            domain of the user
     * @throws KandyIllegalArgumentException
     *             the kandy illegal argument exception
     */
    public KandyRecord(String userName, String domain) throws KandyIllegalArgumentException {
        this(userName, domain, KandyRecordType.CONTACT);
    }

    /**
     * Creates a new instance of KandyRecord using separate values of userName
     * and domain, instead of creating uri from the given parameters and a type
     * of the user.<br/>
     * 
     * @param userName
     *            user name of the user
     * @param domain
     *            domain of the user
     * @param recordType
     *            the type of the record to create
     * @throws KandyIllegalArgumentException
     *             the kandy illegal argument exception
     */
    public KandyRecord(String userName, String domain, KandyRecordType recordType)
            throws KandyIllegalArgumentException {
        // Only null is rejected, so an empty userName is accepted. The domain must be non-empty.
        if (userName == null) {
            throw new KandyIllegalArgumentException("Invalid username");
        }
        if (domain == null || TextUtils.isEmpty(domain)) {
            throw new KandyIllegalArgumentException("Invalid user domain");
        }

        this.userName = userName;
        this.domain = domain;
        this.uri = this.userName + "@" + this.domain;
        this.type = recordType;
    }

    /***
     * Normalizes uri, adds local domain, if uri does not contains <br/>
     * 
     * @param uri
     *            the uri to normalize
     * @return normalized URI
     */
    public static String normalize(String uri) {
        KandyLog.d(TAG, "normalize: uri: " + uri);
        // Only a uri without "@" is changed. A null uri is returned unchanged.
        if (uri != null && !uri.contains("@")) {
        	String currnetDomain = Kandy.getSession().getKandyDomain().getName();
        	 if (currnetDomain != null){
        		 uri += "@" + currnetDomain;
                 KandyLog.d(TAG, "normalized: uri: " + uri);
        	 }

        }
        return uri;
    }

    /**
     * Convert a list of KandyRecord objects to JSONArray containing the list of
     * uris.
     * 
     * @param recipients
     *            list of recipients
     * @return JSONArray containing the list of uris
     */
    public static JSONArray toJSONArray(List<KandyRecord> recipients) {
        // Always returns a non-null array. A null list gives an empty array, null records and
        // empty uris are skipped, and order and duplicates are kept.
        JSONArray to = new JSONArray();
        if (recipients != null) {
            String recipientUri;
            for (KandyRecord kandyRecord : recipients) {
                if (kandyRecord != null) {
                    recipientUri = kandyRecord.getUri();
                    if (!TextUtils.isEmpty(recipientUri)) {
                        to.put(recipientUri);
                    }
                }
            }
        }
        return to;
    }

    @Override
    public boolean equals(Object o) {
        // Records are equal when both uri and type match. userName and domain are derived from the
        // uri, so they are not compared separately.
        if (o == null || getClass() != o.getClass())
            return false;
        KandyRecord that = (KandyRecord) o;
        return (this.uri == null ? that.uri == null : this.uri.equals(that.uri))
                && this.type == that.type;
    }

    @Override
    public String getDomain() {
        // This can be "" for a record built from a uri that has nothing after "@".
        return domain;
    }

    /**
     * Returns the type of the record.<br/>
     * 
     * @return the type of the user
     */
    @Override
    public KandyRecordType getType() {
        return type;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        // Uses only the uri, which stays consistent with equals. The uri is never null, because
        // every constructor sets it or throws.
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "KandyRecord [uri=" + uri + " type=" + type + "]";
    }
}

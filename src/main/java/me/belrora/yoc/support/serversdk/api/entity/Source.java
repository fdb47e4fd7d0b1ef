/*
 * Describes a source with an id, name, description, auth credentials, incoming and outgoing
 * endpoints, and update dates at several levels. Nested interfaces hold int constants for types
 * and data types, and string constants for endpoint protocols and security modes.
 */
package me.belrora.yoc.support.serversdk.api.entity;

import java.util.Date;

public interface Source {
    
    String getId();
    Boolean isPublicEmail();
    Integer getType();
    Integer getDataType();
    String getName();
    String getDescription();
    Auth getAuth();
    Endpoint getEndpoint();
    Boolean isPnEnabled();
    Date getUpdated();

    interface Auth {
        String getAlias();
        String getType();
        String getName();
        String getPassword();
        String getAtoken();
        String getRtoken();
        Date getUpdated();
    }

    interface Endpoint {
        /**
         * This is a boxed Boolean, so null is possible alongside true and false.
         */
        Boolean isMutesHostChange();
        EndpointInfo getIn();
        EndpointInfo getOut();
        Date getUpdated();
    }

    interface EndpointInfo {
        String getHost();
        String getProtocol();
        /**
         * The port is a primitive int, unlike the boxed fields, so it can never be null.
         */
        int getPort();
        String getSecure();
        String getInboxTagName();
        String getSentTagName();
        String getTrashTagName();
    }

    /**
     * The data type codes are 101 and 102, which are apart from the Type codes 1 to 3, so the two
     * sets never share a value.
     */
    interface DataType {
        int MESSAGE_EMAIL = 101;
        int MESSAGE_IM = 102;
    }

    interface Type {
        int MESSAGE = 1;
        int CONTACT = 2;
        int FILE = 3;
    }

    interface EndpointInfoProtocol {
        String IMAP = "imap";
        String IMAPS = "imaps";
        String POP = "pop";
        String POPS = "pops";
        String SMTP = "smtp";
        String SMTPS = "smtps";
    }

    interface EndpointInfoSecure {
        String STARTTLS = "starttls";
        String TLS = "tls";
        String NONE = "none";
    }
}

/*
 * Serializable payload holders for a report result flag, an aec_delay string and the details of a
 * group invitation to share, plus the key name url.
 */
package com.alvotro.entity.bean;

import java.io.Serializable;

public class H5Beans {
    public static final String URL = "url";

    /**
     * Each nested class pins serialVersionUID, so Java serialization still accepts objects that
     * were written before a compatible change to the fields.
     */
    public static class ReportResult implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public boolean result;
    }

    public static class AecDelay implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public String aec_delay;
    }

    public static class InvitionShareInfo implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public String name;
        public String avatar;
        public String content;
        public boolean isPublic;
        public String groupName;
        public String gid;
        public String inviteCode;
        public String targetUrl;
    }
}

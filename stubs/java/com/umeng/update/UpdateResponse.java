// Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry).
package com.umeng.update;

public class UpdateResponse {
    /** Version name of the offered update. */
    public String version;
}

// Stand-in for Umeng share (com.umeng.socialize.shareboard.SnsPlatform), which the package registry does not serve.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    /** Identifies the platform; differs per SHARE_MEDIA. */
    public String mKeyword;
    /** The name shown on the share board. */
    public String mShowWord;
}

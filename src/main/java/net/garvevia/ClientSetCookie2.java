/*
 * Adds settable comment URL, discard flag and port list to SetCookie.
 */
package net.garvevia;

public interface ClientSetCookie2 extends SetCookie {
    void setCommentURL(String commentURL);

    void setDiscard(boolean discard);

    void setPorts(int[] ports);
}

package permission;

/**
 * A permission request waiting on the user's answer to the education dialog.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}

package permission;

/**
 * A pending request that can also replay its action once the permission is granted.
 */
public interface PermissionCallback extends PermissionRequest {
    void grant();
}

/*
 * Immutable pair of the user's string id and database id, kept as raw JSON values.
 */
package model;

public class UserInfo {
    public final Object userId;
    public final Object userDbId;

    public UserInfo(Object userId, Object userDbId) {
        this.userId = userId;
        this.userDbId = userDbId;
    }
}

/*
 * Immutable serializable pair of a UserType and a name string. It does not override equals or
 * hashCode, so two LoginUser objects are equal only when they are the same instance.
 */
package server.protocol2.common;

import server.protocol2.UserType;

import java.io.Serializable;

public class LoginUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UserType userType;
    private final String authorityName;

    public LoginUser(UserType userType, String authorityName) {
        this.userType = userType;
        this.authorityName = authorityName;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getAuthorityName() {
        return authorityName;
    }
}

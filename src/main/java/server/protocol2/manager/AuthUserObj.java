/*
 * Editable serializable user account with an id, login, name and email, changed through a replica.
 * createReplica makes a copy that keeps this object in a transient field, and applyChanges on that
 * copy writes login, name and email back. The id is not copied back, so calling setId on a replica
 * leaves the id of the object it came from unchanged.
 */
package server.protocol2.manager;

import java.io.Serializable;

/**
 * A user account of an authority (login is what the user types to log in).
 */
public class AuthUserObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String login;
    private String name;
    private String email;
    /**
     * Because this field is transient, a replica that is serialized and read back loses its link,
     * and applyChanges on it then throws IllegalStateException.
     */
    private transient AuthUserObj original;

    public AuthUserObj(long id, String login, String name, String email) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AuthUserObj createReplica() {
        AuthUserObj replica = new AuthUserObj(id, login, name, email);
        replica.original = this;
        return replica;
    }

    public void applyChanges() {
        if (original == null) throw new IllegalStateException("Not a replica");
        original.login = login;
        original.name = name;
        original.email = email;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AuthUserObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

package server.protocol2.manager;

import java.io.Serializable;

/**
 * An agent or organizer. A replica ({@link #createReplica()}) is edited and sent; after a successful
 * save {@link #applyChanges()} on the replica copies its values into the original.
 */
public class AuthorityObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Entity { LEGAL, INDIVIDUAL }

    private final long id;
    private Entity entity;
    private String name;
    /**
     * Package-private so subclasses' createReplica can set it. Transient, so a deserialized copy
     * is not a replica.
     */
    transient AuthorityObj original;

    public AuthorityObj(long id, Entity entity, String name) {
        this.id = id;
        this.entity = entity;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AuthorityObj createReplica() {
        AuthorityObj replica = new AuthorityObj(id, entity, name);
        replica.original = this;
        return replica;
    }

    /**
     * Delegates to copyFrom so each subclass adds its own fields. The id is final and never
     * copied.
     */
    public void applyChanges() {
        if (original == null) throw new IllegalStateException("Not a replica");
        original.copyFrom(this);
    }

    /**
     * o is the replica. Overrides call super first, then copy their own fields.
     */
    void copyFrom(AuthorityObj o) {
        entity = o.entity;
        name = o.name;
    }

    /** Shown by the frames' authority boxes, which have no renderer. */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AuthorityObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

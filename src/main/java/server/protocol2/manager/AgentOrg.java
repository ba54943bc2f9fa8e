/*
 * Immutable serializable view of an agent: id, entity kind, name and an optional acquiring name.
 * The three-argument constructor passes null as the acquiring. Equality and hash use only the id,
 * so two views of the same agent with different acquiring names are equal.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * An agent as an organizer sees it.
 */
public class AgentOrg implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final AuthorityObj.Entity entity;
    private final String name;
    /** Name of the agent's current acquiring; null when the agent can't be an acquirer. */
    private final String acquiring;

    public AgentOrg(long id, AuthorityObj.Entity entity, String name) {
        // With null here, getAcquiring returns null.
        this(id, entity, name, null);
    }

    public AgentOrg(long id, AuthorityObj.Entity entity, String name, @Nullable String acquiring) {
        this.id = id;
        this.entity = entity;
        this.name = name;
        this.acquiring = acquiring;
    }

    public long getId() {
        return id;
    }

    public AuthorityObj.Entity getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getAcquiring() {
        return acquiring;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AgentOrg other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

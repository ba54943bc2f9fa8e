/*
 * Editable serializable gateway record that belongs to one organizer. It holds a system id, a
 * name, a list of field values, a nullable failure text and a disabled flag. createReplica builds
 * a copy linked back through the transient original field. applyChanges on that copy writes the
 * system id, name, a fresh copy of the value list, failure and disabled into the original, but
 * never id or organizerId. Equality and hash use only the id, so a replica equals its original.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An organizer's gateway (an account in a gateway system {@link GSystemFields}).
 */
public class MGateway implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int systemId;
    private final long organizerId;
    private String name;
    /** Values of the system's {@link GSystemFields#getFieldNameList()}. */
    private List<String> fieldValueList;
    /** Why the gateway doesn't work; null when it works. */
    private String failure;
    private boolean disabled;
    /**
     * null on objects made by the constructor and after deserialization, and in both cases
     * applyChanges throws IllegalStateException.
     */
    private transient MGateway original;

    public MGateway(long id, int systemId, long organizerId, String name, List<String> fieldValueList,
                    @Nullable String failure, boolean disabled) {
        this.id = id;
        this.systemId = systemId;
        this.organizerId = organizerId;
        this.name = name;
        this.fieldValueList = new ArrayList<>(fieldValueList);
        this.failure = failure;
        this.disabled = disabled;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public long getOrganizerId() {
        return organizerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so edits through it change this object directly, while
     * setFieldValueList stores a copy.
     */
    public List<String> getFieldValueList() {
        return fieldValueList;
    }

    public void setFieldValueList(List<String> fieldValueList) {
        this.fieldValueList = new ArrayList<>(fieldValueList);
    }

    /**
     * There is no setter. failure comes from the constructor and, through applyChanges, from the
     * replica, which took it from the original.
     */
    @Nullable
    public String getFailure() {
        return failure;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public MGateway createReplica() {
        MGateway replica = new MGateway(id, systemId, organizerId, name, fieldValueList, failure, disabled);
        replica.original = this;
        return replica;
    }

    public void applyChanges() {
        if (original == null) throw new IllegalStateException("Not a replica");
        original.systemId = systemId;
        original.name = name;
        // A fresh copy keeps the original and the replica from sharing one list.
        original.fieldValueList = new ArrayList<>(fieldValueList);
        original.failure = failure;
        original.disabled = disabled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MGateway other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

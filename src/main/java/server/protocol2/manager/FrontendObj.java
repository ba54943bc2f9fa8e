/*
 * Editable serializable frontend record that belongs to one agent. It holds a type, name, token, a
 * disabled flag, subscription settings, optional fiscal data, and a map from organizer id to a
 * string. Edits use a replica: createReplica copies this object and stores it in the transient
 * original field, the copy is changed through setters, and applyChanges writes every field except
 * id and agentId back. Lists and maps are copied in the constructor, in their setters and in
 * applyChanges, so the original and its replica never share one, while the getters return the live
 * collections.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;
import server.protocol2.common.FrontendType;
import server.protocol2.common.SubsActionObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An agent's web site (frontend).
 */
public class FrontendObj implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike agentId, this field is not final and has a setter. applyChanges never copies it back,
     * so an id set on a replica stays only on the replica.
     */
    private long id;
    private final long agentId;
    private FrontendType type;
    private String name;
    private String token;
    private boolean disabled;
    /** Sells only {@link #subsActionList}, not all the agent's actions. */
    private boolean onlySubscriptions;
    private List<SubsActionObj> subsActionList;
    private Long subsId;
    private FiscalDataObj fiscalData;
    /** Organizer id -> agreement URL. */
    private Map<Long, String> allowedOrganizerMap;
    /**
     * Transient, so after serialization and deserialization the link is gone and applyChanges
     * throws IllegalStateException.
     */
    private transient FrontendObj original;

    public FrontendObj(long id, long agentId, FrontendType type, String name, String token, boolean disabled,
                       boolean onlySubscriptions, List<SubsActionObj> subsActionList, @Nullable Long subsId,
                       @Nullable FiscalDataObj fiscalData, Map<Long, String> allowedOrganizerMap) {
        this.id = id;
        this.agentId = agentId;
        this.type = type;
        this.name = name;
        this.token = token;
        this.disabled = disabled;
        this.onlySubscriptions = onlySubscriptions;
        // The copies keep later changes to the caller's list or map out of this object. A null
        // argument throws NullPointerException here.
        this.subsActionList = new ArrayList<>(subsActionList);
        this.subsId = subsId;
        this.fiscalData = fiscalData;
        this.allowedOrganizerMap = new HashMap<>(allowedOrganizerMap);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAgentId() {
        return agentId;
    }

    public FrontendType getType() {
        return type;
    }

    public void setType(FrontendType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isOnlySubscriptions() {
        return onlySubscriptions;
    }

    public void setOnlySubscriptions(boolean onlySubscriptions) {
        this.onlySubscriptions = onlySubscriptions;
    }

    /**
     * Returns the live list, so adding to it changes this object without going through
     * setSubsActionList.
     */
    public List<SubsActionObj> getSubsActionList() {
        return subsActionList;
    }

    public void setSubsActionList(List<SubsActionObj> subsActionList) {
        this.subsActionList = new ArrayList<>(subsActionList);
    }

    @Nullable
    public Long getSubsId() {
        return subsId;
    }

    public void setSubsId(@Nullable Long subsId) {
        this.subsId = subsId;
    }

    @Nullable
    public FiscalDataObj getFiscalData() {
        return fiscalData;
    }

    public void setFiscalData(@Nullable FiscalDataObj fiscalData) {
        this.fiscalData = fiscalData;
    }

    public Map<Long, String> getAllowedOrganizerMap() {
        return allowedOrganizerMap;
    }

    public void setAllowedOrganizerMap(Map<Long, String> allowedOrganizerMap) {
        this.allowedOrganizerMap = new HashMap<>(allowedOrganizerMap);
    }

    /**
     * A read-only view of the keys of the map held when this is called. It reflects later puts
     * into that map, but not a new map set by setAllowedOrganizerMap or applyChanges.
     */
    public Set<Long> getAllowedOrganizerSet() {
        return Collections.unmodifiableSet(allowedOrganizerMap.keySet());
    }

    public FrontendObj createReplica() {
        FrontendObj replica = new FrontendObj(id, agentId, type, name, token, disabled, onlySubscriptions,
                subsActionList, subsId, fiscalData, allowedOrganizerMap);
        replica.original = this;
        return replica;
    }

    public void applyChanges() {
        // Only a replica has original set. On an object built directly by the constructor, this
        // throws IllegalStateException.
        if (original == null) throw new IllegalStateException("Not a replica");
        original.type = type;
        original.name = name;
        original.token = token;
        original.disabled = disabled;
        original.onlySubscriptions = onlySubscriptions;
        // Fresh copies, so later edits on the replica don't flow into the original.
        original.subsActionList = new ArrayList<>(subsActionList);
        original.subsId = subsId;
        original.fiscalData = fiscalData;
        original.allowedOrganizerMap = new HashMap<>(allowedOrganizerMap);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FrontendObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

/*
 * Editable serializable acquiring record that belongs to one agent. It holds system and currency
 * ids, a name, a description, lists of plain and secret field values, a URL, a nullable failure
 * text and a disabled flag. It uses the replica scheme: createReplica copies this object and keeps
 * it in the transient original, and applyChanges writes every field except id and agentId back,
 * copying both value lists. Equality and hash use only the id.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An agent's acquiring (a merchant account in an acquiring system {@link ASystemFields}).
 */
public class MAcquiring implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * It can be changed through setId but is never copied back by applyChanges, so each instance
     * keeps its own id.
     */
    private long id;
    private int systemId;
    private int currencyId;
    private String name;
    private String description;
    private final long agentId;
    /** Values of the system's {@link ASystemFields#getFieldNameList()}. */
    private List<String> fieldValueList;
    /** Values of the system's {@link ASystemFields#getSecretNameList()}. */
    private List<String> secretValueList;
    private String url;
    /** Why the acquiring doesn't work; null when it works. */
    private String failure;
    private boolean disabled;
    private transient MAcquiring original;

    public MAcquiring(long id, int systemId, int currencyId, String name, String description, long agentId,
                      List<String> fieldValueList, List<String> secretValueList, String url,
                      @Nullable String failure, boolean disabled) {
        this.id = id;
        this.systemId = systemId;
        this.currencyId = currencyId;
        this.name = name;
        this.description = description;
        this.agentId = agentId;
        // Both value lists are copied here. Nothing checks that their sizes match the system's
        // name lists.
        this.fieldValueList = new ArrayList<>(fieldValueList);
        this.secretValueList = new ArrayList<>(secretValueList);
        this.url = url;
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

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAgentId() {
        return agentId;
    }

    public List<String> getFieldValueList() {
        return fieldValueList;
    }

    public void setFieldValueList(List<String> fieldValueList) {
        this.fieldValueList = new ArrayList<>(fieldValueList);
    }

    public List<String> getSecretValueList() {
        return secretValueList;
    }

    public void setSecretValueList(List<String> secretValueList) {
        this.secretValueList = new ArrayList<>(secretValueList);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * There is no setFailure. failure changes only through the constructor or through
     * applyChanges, which copies the replica's failure, and the replica took that value from the
     * original when it was made.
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

    public MAcquiring createReplica() {
        // The replica gets its own copies of both value lists through the constructor, while the
        // strings in them are shared.
        MAcquiring replica = new MAcquiring(id, systemId, currencyId, name, description, agentId, fieldValueList,
                secretValueList, url, failure, disabled);
        replica.original = this;
        return replica;
    }

    public void applyChanges() {
        // On an instance that is not a replica, or a replica read back from serialization,
        // original is null and this throws IllegalStateException.
        if (original == null) throw new IllegalStateException("Not a replica");
        original.systemId = systemId;
        original.currencyId = currencyId;
        original.name = name;
        original.description = description;
        // Copied again so later edits to the replica's lists don't show in the original.
        original.fieldValueList = new ArrayList<>(fieldValueList);
        original.secretValueList = new ArrayList<>(secretValueList);
        original.url = url;
        original.failure = failure;
        original.disabled = disabled;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances with the same id are equal whatever their other fields hold, so a
        // replica equals the object it was made from.
        return o instanceof MAcquiring other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

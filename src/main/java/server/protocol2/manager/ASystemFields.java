package server.protocol2.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An acquiring system and the names of the fields its acquirings fill in: plain and secret ones
 * (their values go to {@link MAcquiring#getFieldValueList()} and {@link MAcquiring#getSecretValueList()}).
 */
public class ASystemFields implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final List<String> fieldNameList;
    private final List<String> secretNameList;

    public ASystemFields(int id, String name, List<String> fieldNameList, List<String> secretNameList) {
        this.id = id;
        this.name = name;
        // The lists are copied here, but the getters return these copies directly, so callers can
        // still change them.
        this.fieldNameList = new ArrayList<>(fieldNameList);
        this.secretNameList = new ArrayList<>(secretNameList);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getFieldNameList() {
        return fieldNameList;
    }

    public List<String> getSecretNameList() {
        return secretNameList;
    }

    /**
     * Equal by id only. toString below gives the bare name.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ASystemFields other && other.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}

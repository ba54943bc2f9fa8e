/*
 * Serializable description of a gateway system: an id, a name and an ordered list of field names.
 * The constructor copies the list, but getFieldNameList returns it without wrapping. Equality and
 * hash use only the id, and toString returns the name.
 */
package server.protocol2.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gateway system and the names of the fields its gateways fill in ({@link MGateway#getFieldValueList()}).
 */
public class GSystemFields implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final List<String> fieldNameList;

    public GSystemFields(int id, String name, List<String> fieldNameList) {
        this.id = id;
        this.name = name;
        // A null list throws NullPointerException in this copy.
        this.fieldNameList = new ArrayList<>(fieldNameList);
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

    @Override
    public boolean equals(Object o) {
        return o instanceof GSystemFields other && other.id == id;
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

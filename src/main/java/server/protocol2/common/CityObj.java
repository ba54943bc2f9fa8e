/*
 * Serializable city made of an id and a name. Equality and hash use only the id, so two CityObj
 * with the same id but different names are equal.
 */
package server.protocol2.common;

import java.io.Serializable;

public class CityObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;

    public CityObj(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

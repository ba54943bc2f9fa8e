/*
 * Serializable tax system entry of an integer id and a name, compared by id alone and printed as
 * its name.
 */
package server.protocol2.manager;

import java.io.Serializable;

public class TaxSystemValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;

    public TaxSystemValue(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored here: entries (1, "X") and (1, "Y") are equal and both hash to 1.
        return o instanceof TaxSystemValue other && other.id == id;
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

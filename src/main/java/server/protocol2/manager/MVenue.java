/*
 * Immutable serializable venue tied to one city id. pass checks whether the venue belongs to a
 * given city: a venue with cityId 3 passes only a CityObj with id 3. Equality and hash use only
 * the venue id.
 */
package server.protocol2.manager;

import server.protocol2.common.CityObj;

import java.io.Serializable;

public class MVenue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final long cityId;
    private final String name;

    public MVenue(long id, long cityId, String name) {
        this.id = id;
        this.cityId = cityId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public long getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public boolean pass(CityObj city) {
        return cityId == city.getId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MVenue other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

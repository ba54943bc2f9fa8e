/*
 * Serializable description of a sellable action: id, name, an optional date, its organizer's id
 * and name, an actual flag, and the sets of city and venue ids it belongs to. The constructor
 * copies both sets, so later changes to the caller's sets don't reach this object, but the getters
 * return those internal sets directly. pass checks city membership by id. Equality and hash use
 * only the id.
 */
package server.protocol2.common;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * An event (with its date) or a section (date is null) that an agent may sell.
 */
public class SubsActionObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;
    private final LocalDateTime date;
    private final long organizerId;
    private final String organizerName;
    private final boolean actual;
    private final Set<Long> cityIdSet;
    private final Set<Long> venueIdSet;

    public SubsActionObj(long id, String name, @Nullable LocalDateTime date, long organizerId, String organizerName,
                         boolean actual, Set<Long> cityIdSet, Set<Long> venueIdSet) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.organizerId = organizerId;
        this.organizerName = organizerName;
        this.actual = actual;
        // A null set passed to the constructor throws NullPointerException here, while an empty
        // set gives an empty set that can still be changed.
        this.cityIdSet = new HashSet<>(cityIdSet);
        this.venueIdSet = new HashSet<>(venueIdSet);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public LocalDateTime getDate() {
        return date;
    }

    public long getOrganizerId() {
        return organizerId;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public boolean isActual() {
        return actual;
    }

    public Set<Long> getCityIdSet() {
        return cityIdSet;
    }

    public Set<Long> getVenueIdSet() {
        return venueIdSet;
    }

    /**
     * Example: a cityIdSet of {1, 5} passes a CityObj with id 5 and rejects one with id 2. An
     * empty set rejects every city.
     */
    public boolean pass(CityObj city) {
        return cityIdSet.contains(city.getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubsActionObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

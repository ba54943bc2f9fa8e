/*
 * Immutable serializable news record: an id, a date, header text, a Destination kind and a list of
 * target ids. The constructor copies the id list, but the getter returns it without wrapping.
 * Equality and hash use only the id.
 */
package server.protocol2.manager;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class NewsObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Destination { ALL, AGENT, FRONTEND }

    private final long id;
    /** Creation time in the zone the client sent. */
    private final LocalDateTime date;
    private final String header;
    private final Destination destination;
    /** Agent or frontend ids (by destination); empty for ALL. */
    private final List<Long> idList;

    public NewsObj(long id, LocalDateTime date, String header, Destination destination, List<Long> idList) {
        this.id = id;
        this.date = date;
        this.header = header;
        this.destination = destination;
        // A null idList throws NullPointerException in this copy. Nothing here checks that the ids
        // fit the destination.
        this.idList = new ArrayList<>(idList);
    }

    public long getId() {
        return id;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public String getHeader() {
        return header;
    }

    public Destination getDestination() {
        return destination;
    }

    public List<Long> getIdList() {
        return idList;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

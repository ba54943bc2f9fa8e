/*
 * Holds a promo pack and supports editing through a replica. createReplica builds a copy that
 * points back to its source. The copy is edited through the setters, and applyChanges then writes
 * name, discount, times and the code list back to the source. The id and organizer id are never
 * written back. Equality and hashing use the id alone, so set the id before the pack goes into
 * hash-based sets or maps.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * An organizer's pack of promo codes that give the same discount within the same period.
 */
public class PromoPackObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private final long organizerId;
    private String name;
    /** Discount, percent. */
    private BigDecimal discount;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private List<PromoCodeObj> promoCodeList;
    /**
     * Back link from a replica to the pack it copies. It is null on packs built directly. Because
     * the field is transient, it is also null on a replica read back from serialized form, and
     * applyChanges then throws.
     */
    private transient PromoPackObj original;

    public PromoPackObj(long id, long organizerId, String name, BigDecimal discount,
                        @Nullable LocalDateTime startTime, @Nullable LocalDateTime endTime,
                        List<PromoCodeObj> promoCodeList) {
        this.id = id;
        this.organizerId = organizerId;
        this.name = name;
        this.discount = discount;
        this.startTime = startTime;
        this.endTime = endTime;
        // The list is copied so the caller's list, which may be immutable, is never shared. A
        // replica therefore appends to its own list, and the original's list is untouched until
        // applyChanges.
        this.promoCodeList = new ArrayList<>(promoCodeList);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    @Nullable
    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(@Nullable LocalDateTime startTime) {
        this.startTime = startTime;
    }

    @Nullable
    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(@Nullable LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /** Mutable: codes added through ADD_PROMO_CODE may be appended to it. */
    public List<PromoCodeObj> getPromoCodeList() {
        return promoCodeList;
    }

    public PromoPackObj createReplica() {
        // The constructor copies the list, but the PromoCodeObj elements are the same instances.
        // Their fields are final, so sharing them cannot leak edits.
        PromoPackObj replica = new PromoPackObj(id, organizerId, name, discount, startTime, endTime, promoCodeList);
        replica.original = this;
        return replica;
    }

    public void applyChanges() {
        if (original == null) throw new IllegalStateException("Not a replica");
        original.name = name;
        original.discount = discount;
        original.startTime = startTime;
        original.endTime = endTime;
        // A fresh copy again, so edits the replica makes to its list after this call do not reach
        // the original.
        original.promoCodeList = new ArrayList<>(promoCodeList);
    }

    @Override
    public boolean equals(Object o) {
        // A replica equals its original, since both carry the same id.
        return o instanceof PromoPackObj other && other.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

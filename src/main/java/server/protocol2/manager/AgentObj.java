/*
 * Agent authority that adds to AuthorityObj a charge percent, an optional acquiring id, optional
 * fiscal data and the list of actions the agent sells. It follows the base replica scheme.
 * createReplica builds a copy whose inherited original field points back to this object. The base
 * applyChanges then calls copyFrom on the original, which takes the base fields first and then the
 * agent fields from the replica.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;
import server.protocol2.common.SubsActionObj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AgentObj extends AuthorityObj {
    private static final long serialVersionUID = 1L;

    private BigDecimal chargePercent;
    private Long acquiringId;
    private FiscalDataObj fiscalData;
    private List<SubsActionObj> subsActionList;

    public AgentObj(long id, Entity entity, String name, BigDecimal chargePercent, @Nullable Long acquiringId,
                    @Nullable FiscalDataObj fiscalData, List<SubsActionObj> subsActionList) {
        super(id, entity, name);
        this.chargePercent = chargePercent;
        this.acquiringId = acquiringId;
        this.fiscalData = fiscalData;
        this.subsActionList = new ArrayList<>(subsActionList);
    }

    public BigDecimal getChargePercent() {
        return chargePercent;
    }

    public void setChargePercent(BigDecimal chargePercent) {
        this.chargePercent = chargePercent;
    }

    @Nullable
    public Long getAcquiringId() {
        return acquiringId;
    }

    public void setAcquiringId(@Nullable Long acquiringId) {
        this.acquiringId = acquiringId;
    }

    @Nullable
    public FiscalDataObj getFiscalData() {
        return fiscalData;
    }

    public void setFiscalData(@Nullable FiscalDataObj fiscalData) {
        this.fiscalData = fiscalData;
    }

    public List<SubsActionObj> getSubsActionList() {
        return subsActionList;
    }

    @Override
    public AgentObj createReplica() {
        // The constructor copies subsActionList, so the replica's list is separate from this one.
        // chargePercent and fiscalData are shared references, and neither type has setters.
        AgentObj replica = new AgentObj(getId(), getEntity(), getName(), chargePercent, acquiringId, fiscalData,
                subsActionList);
        replica.original = this;
        return replica;
    }

    @Override
    void copyFrom(AuthorityObj o) {
        super.copyFrom(o);
        // The cast assumes an AgentObj and throws ClassCastException for any other AuthorityObj.
        // applyChanges passes the replica, which createReplica made as an AgentObj.
        AgentObj a = (AgentObj) o;
        chargePercent = a.chargePercent;
        acquiringId = a.acquiringId;
        fiscalData = a.fiscalData;
        // A fresh copy, so later edits to the replica's list don't reach this object.
        subsActionList = new ArrayList<>(a.subsActionList);
    }
}

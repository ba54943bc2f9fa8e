/*
 * Organizer authority that adds to AuthorityObj an optional acquiring agent and a list of agents,
 * both held as AgentOrg views. createReplica copies the fields and links the copy back through the
 * inherited original. The base applyChanges then calls copyFrom here, which copies the base fields
 * first and then the organizer fields into the original.
 */
package server.protocol2.manager;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class OrganizerObj extends AuthorityObj {
    private static final long serialVersionUID = 1L;

    private AgentOrg acqAgent;
    private List<AgentOrg> agentList;

    public OrganizerObj(long id, Entity entity, String name, @Nullable AgentOrg acqAgent, List<AgentOrg> agentList) {
        super(id, entity, name);
        this.acqAgent = acqAgent;
        this.agentList = new ArrayList<>(agentList);
    }

    /** The agent whose acquiring serves this organizer; null when none. */
    @Nullable
    public AgentOrg getAcqAgent() {
        return acqAgent;
    }

    public void setAcqAgent(@Nullable AgentOrg acqAgent) {
        this.acqAgent = acqAgent;
    }

    /** The agents that sell this organizer's actions. */
    public List<AgentOrg> getAgentList() {
        return agentList;
    }

    public void setAgentList(List<AgentOrg> agentList) {
        this.agentList = new ArrayList<>(agentList);
    }

    @Override
    public OrganizerObj createReplica() {
        OrganizerObj replica = new OrganizerObj(getId(), getEntity(), getName(), acqAgent, agentList);
        replica.original = this;
        return replica;
    }

    @Override
    void copyFrom(AuthorityObj o) {
        super.copyFrom(o);
        // Casts to OrganizerObj, so passing any other AuthorityObj throws ClassCastException.
        OrganizerObj org = (OrganizerObj) o;
        acqAgent = org.acqAgent;
        agentList = new ArrayList<>(org.agentList);
    }
}

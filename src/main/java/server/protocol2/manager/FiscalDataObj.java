/*
 * Immutable serializable bundle of fiscal settings: a tax system, two VAT values, a payment-agent
 * value and the useOFD flag. It has only final fields and getters, so one instance can safely be
 * shared by an object and its replicas, as AgentObj and FrontendObj do.
 */
package server.protocol2.manager;

import java.io.Serializable;

public class FiscalDataObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TaxSystemValue taxSystem;
    private final VatValue nominalVat;
    private final VatValue chargeVat;
    private final PaymentAgentValue paymentAgent;
    private final boolean useOFD;

    public FiscalDataObj(TaxSystemValue taxSystem, VatValue nominalVat, VatValue chargeVat,
                         PaymentAgentValue paymentAgent, boolean useOFD) {
        this.taxSystem = taxSystem;
        this.nominalVat = nominalVat;
        this.chargeVat = chargeVat;
        this.paymentAgent = paymentAgent;
        this.useOFD = useOFD;
    }

    public TaxSystemValue getTaxSystem() {
        return taxSystem;
    }

    public VatValue getNominalVat() {
        return nominalVat;
    }

    public VatValue getChargeVat() {
        return chargeVat;
    }

    public PaymentAgentValue getPaymentAgent() {
        return paymentAgent;
    }

    public boolean isUseOFD() {
        return useOFD;
    }
}
